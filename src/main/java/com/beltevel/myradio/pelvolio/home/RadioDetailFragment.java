/*
 * Shows one radio's detail page: a header with name, hosts, category, description, cover, follower
 * count and follow button, above a pinned-section list of the radio's audios that can be
 * refreshed, paged, downloaded and played. onCreateView binds the views and reads the arguments
 * 500 ms later. readArguments maps the resource type to "0" or "3" and calls loadRadioInfo. Its
 * callback fills the header, detects an offline radio and, on the first load, calls readAutoPlay
 * and then loadPlaylist, which fills audioList and sectionItems and may start playback. Follow
 * state is held in LikeFollowManager by radio id and redrawn through FollowStateListener. Every
 * request carries TAG, so pending loads can be canceled together before a reload and in onDestroy.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.RadioDao;
import com.beltevel.myradio.pelvolio.dao.UserDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.AlbumPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.Host;
import com.beltevel.myradio.pelvolio.dao.model.PGCPlaylistData;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.ColorUtils;
import com.beltevel.myradio.pelvolio.util.DrawableFactory;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电台详情
 */
public class RadioDetailFragment extends Fragment implements OnClickListener {
    /**
     * Used as the Volley tag on every DAO request made here, so cancelAllRequest(TAG) drops all of
     * this fragment's pending loads at once.
     */
    public static final String TAG = RadioDetailFragment.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(RadioDetailFragment.class);

    /** 排序方向 1:Asc -1:Desc */
    private int sortOrder = 1;
    /**
     * Empty until readArguments runs; becomes null if the bundle has no radio id, and then nothing
     * is loaded.
     */
    private String radioId = "";
    private View rootView;
    private View headerView;
    /**
     * Filled by the radio-info response and stays null until then; the item click handler and the
     * sort bar check it for null before use.
     */
    DataListItem radioItem;
    /**
     * "0" selects the paged album playlist, "3" the playlist keyed by clock id; while empty,
     * loadPlaylist and loadMore do nothing.
     */
    private String resourceType = "";
    private RadioDetailAdapter adapter;
    private PullToRefreshPinnedSectionListView listView;
    private ImageView playerImage;
    private LinearLayout loadFailLayout;
    private TextView descText;
    private ImageView expandIcon;
    private TextView tvFollowedNum;
    /**
     * Local copy of the follower count from radio info; FollowStateListener adds or subtracts one
     * per follow change instead of refetching it.
     */
    private long followedNum;
    private Button playAllButton;
    private Button attentionButton;
    /** 专辑播放列表 */
    private AlbumPlaylistData albumPlaylist;
    /** 广播播放列表 */
    private PGCPlaylistData pgcPlaylist;
    /** 当前播放音频的标记 */
    private View curPlayingView;
    /**
     * Set when radio info reports getIsOnline() == 0; while true the adapter shows no rows,
     * refresh and load-more end at once, and play-all only shows a toast.
     */
    private boolean offline = false;
    private View offlineView;
    /**
     * Created with the fragment, on the main thread, and used only to delay the argument read.
     */
    private Handler handler = new Handler();
    /**
     * Flat queue of audios in display order, handed to PlayerManager; audioList index i matches
     * sectionItems index i + 1, because sectionItems starts with the sort bar.
     */
    private List<AudioInfo> audioList = new ArrayList<AudioInfo>();
    private List<SectionItem> sectionItems = new ArrayList<SectionItem>();
    /** 是否第一次加载 */
    private boolean firstLoad = true;
    /**
     * Tracks which of the two line counts the description shows; toggled by taps on the
     * description.
     */
    private boolean descExpanded = false;
    /**
     * Holds the line count used when the description is expanded: the measured count, but never
     * below 3.
     */
    private int collapsedLines = 0;
    /**
     * Created once in bindRadioInfo, so repeated info loads don't register it twice; removed in
     * onDestroy.
     */
    private FollowStateListener followListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added in onCreate and removed in onDestroy, so the list redraws its playing marker for
        // as long as the fragment exists.
        PlayerManager.getInstance(getActivity()).addPlayingItemListener(playerListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_detail, null);
        headerView = inflater.inflate(R.layout.item_radio_detail_header, null);
        offlineView = inflater.inflate(R.layout.item_radio_offline, null);
        offlineView.setVisibility(View.GONE);

        // Must run after headerView and offlineView are inflated, because bindViews adds both as
        // list headers.
        bindViews(rootView);

        // Sends one page-view event each time the view is created.
        reportPageView();

        // Reading the arguments, and with it all loading, starts 500 ms after the view is created;
        // until then radioId and resourceType keep their empty defaults.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readArguments();
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the follow listener and canceling the tagged requests keep later notifications
        // and Volley responses from reaching this fragment's views after it is gone.
        LikeFollowManager.getInstance().removeFollowListener(followListener);

        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

        PlayerManager.getInstance(getActivity()).removePlayingItemListener(playerListener);
    }

    @Override
    public void onClick(View v) {
        // Handles every view that was given this fragment as its click listener, dispatching on
        // the view id.
        switch (v.getId()) {
            case R.id.img_back:
                getActivity().onBackPressed();
                break;

            case R.id.img_player:
                ((LoadStateListener) getActivity()).onLoadStart();
                break;

            case R.id.radio_detail_desc:
                // Switches between 3 lines and collapsedLines and swaps the icon to match; with a
                // 6-line description, taps alternate 3 → 6 → 3.
                if (descExpanded) {
                    descText.setLines(3);
                    descExpanded = false;
                    expandIcon.setImageResource(R.drawable.bg_radio_detail_expand);
                } else {
                    descText.setLines(collapsedLines);
                    descExpanded = true;
                    expandIcon.setImageResource(R.drawable.bg_radio_detail_back);
                }
                break;

            case R.id.radio_detail_header_play_all:
                // An offline radio has no playable list, so play-all only shows a notice.
                if (offline) {
                    ToastUtil.showToast(getActivity(), R.string.current_content_unavailable, Toast.LENGTH_SHORT);
                } else {
                    // Plays from the first audio with autoPlay off, the same path auto-play uses
                    // after the first load.
                    startPlayback(false);

                    // The event names the first audio, since playback starts at index 0; it is
                    // skipped when no audios are loaded yet.
                    if (!ListUtils.isEmpty(audioList) && radioId != null) {
                        String audioId = String.valueOf(audioList.get(0).getAudioId());
                        StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300009", "200003",
                                radioId, audioId);
                    }
                }
                break;

            case R.id.radio_detail_header_attention:
                // Following needs the network; without it the only effect is a toast.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // A radio with no recorded state counts as not followed; bindRadioInfo records
                    // one, so after the info loads the state is normally present.
                    boolean isFollowed = false;
                    if (LikeFollowManager.getInstance().hasFollowState(radioId)) {
                        isFollowed = LikeFollowManager.getInstance().isFollowed(radioId);
                    }
                    // Keeps the state from before the click, because the setFollowed calls below
                    // flip it before the single notification at the end of this block.
                    final boolean tempIsFollowed = isFollowed;

                    if (isFollowed) {
                        new UserDao(getActivity(), TAG).unfollowRadio(radioId, "200003",
                                new JsonResultCallback() {
                            @Override
                            public void onResult(Object obj) {
                                LOG.info("unfollow success !");
                            }

                            @Override
                            public void onError(int errorCode) {
                                LOG.info("unfollow error !");
                                LikeFollowManager.getInstance().setFollowed(radioId, true);
                                LikeFollowManager.getInstance().notifyFollowChanged(radioId, true);
                            }
                        });

                        // Local state and the toast change at once. A failed request sets the
                        // state back, and listeners restore the button and the count.
                        LikeFollowManager.getInstance().setFollowed(radioId, false);

                        ToastUtil.showToast(getActivity(), R.string.unattention_already_tips, Toast.LENGTH_SHORT);
                    } else {
                        new UserDao(getActivity(), TAG).followRadio(radioId, "", "200003",
                                new JsonResultCallback() {

                                    @Override
                                    public void onResult(Object obj) {
                                        LOG.info("follow success !");
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        LOG.info("follow error !");
                                        LikeFollowManager.getInstance().setFollowed(radioId, false);
                                        LikeFollowManager.getInstance().notifyFollowChanged(radioId, false);
                                    }
                                });

                        // Same as the unfollow branch: the state becomes followed before the
                        // request answers, and onError turns it back.
                        LikeFollowManager.getInstance().setFollowed(radioId, true);

                        ToastUtil.showToast(getActivity(), R.string.attention_already_tips, Toast.LENGTH_SHORT);
                    }

                    // One notification serves both branches. Example: followed with count 10, a
                    // click sends false and the listener shows 9; if the request then fails,
                    // onError sends true and the count goes back to 10.
                    LikeFollowManager.getInstance().notifyFollowChanged(radioId, !tempIsFollowed);
                } else {
                    ToastUtil.showToast(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void startPlayback(boolean autoPlay) {

        // Only the two known resource types start playback; for any other value, or before a
        // playlist has loaded, this does nothing.
        if (resourceType.equals("0")) {
            if (albumPlaylist != null) {
                int havenext;
                // The player gets -1 when there is no further page, otherwise the next page
                // number; for example haveNext 1 with nextPage 2 passes 2.
                if (albumPlaylist.getHaveNext() == 0) {
                    havenext = -1;
                } else {
                    havenext = albumPlaylist.getNextPage();
                }

                // Starts at index 0 of audioList, the order and the autoPlay flag passing through
                // unchanged.
                PlayerManager.getInstance(getActivity()).playAudioList(radioItem.getRtype(), radioItem.getRid(),
                        radioItem.getRname(), radioItem.getPic(), sortOrder, "", havenext, audioList, 0, autoPlay);
            }
        } else if (resourceType.equals("3")) {
            // The clock id of the first entry identifies the playlist; an empty playlist starts
            // nothing.
            if (pgcPlaylist != null && !ListUtils.isEmpty(pgcPlaylist.getDataList())) {
                String clockId = pgcPlaylist.getDataList().get(0).getClockId();
                PlayerManager.getInstance(getActivity()).playAudioList(radioItem.getRtype(), radioItem.getRid(),
                        radioItem.getRname(), radioItem.getPic(), sortOrder, clockId, 0, audioList, 0, autoPlay);
            }
        }

    }

    private void bindViews(View rootView) {
        // The back button goes through the activity's back handling.
        rootView.findViewById(R.id.img_back).setOnClickListener(this);
        playerImage = (ImageView) rootView.findViewById(R.id.img_player);
        playerImage.setOnClickListener(this);

        loadFailLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_fail);
        // Retry for a failed first load: drops pending requests, then reloads both the radio info
        // and the first playlist page, without auto-play.
        loadFailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

                loadRadioInfo();
                loadPlaylist(false);
            }
        });

        listView = (PullToRefreshPinnedSectionListView) rootView.findViewById(R.id.sticky_list);
        adapter = new RadioDetailAdapter();
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        ((ListView) listView.getRefreshableView()).addHeaderView(offlineView);
        // Both header views are added before setAdapter, which ListView requires on older Android
        // versions.
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShadowVisible(false);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        // Footer retry after a failed page load; it calls loadMore again.
        listView.setOnLoadFailedClickListener(loadFailListener);

        this.rootView = rootView;

        // The two header buttons live in headerView, not in rootView.
        playAllButton = (Button) headerView.findViewById(R.id.radio_detail_header_play_all);
        playAllButton.setOnClickListener(this);
        attentionButton = (Button) headerView.findViewById(R.id.radio_detail_header_attention);
        attentionButton.setOnClickListener(this);
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, and the null check below then skips
            // all loading.
            radioId = getArguments().getString("KEY_RADIO_ID");
            String rType = getArguments().getString("KEY_RESOURCE_TYPE");

            // "0" and "MY_RADIO_0" map to "0", and "3" and "MY_RADIO_3" map to "3"; any other
            // value leaves resourceType empty, yet the info request still runs.
            if (radioId != null && rType != null) {
                if (rType.equals("0") || rType.equals("MY_RADIO_0")) {
                    resourceType = "0";
                }

                if (rType.equals("3") || rType.equals("MY_RADIO_3")) {
                    resourceType = "3";
                }

                loadRadioInfo();
            }
        }
    }

    private void readAutoPlay() {
        // A missing flag means no auto-play; this runs only from the first radio-info callback.
        boolean autoPlay = getArguments().getBoolean("KEY_AUTO_PLAY", false);
        loadPlaylist(autoPlay);
    }

    private void reportPageView() {
        StatisticsManager.getInstance(getActivity()).sendEventWithCode(getActivity(), "200003");
    }

    private void loadRadioInfo() {
        // The response comes back through JsonResultCallback; onResult casts it to DataListItem.
        new RadioDao(getActivity(), TAG).getRadioInfo(resourceType, radioId, new JsonResultCallback() {

            @Override
            public void onResult(Object obj) {
                // A null result skips the header and offline handling and goes straight on to the
                // playlist step.
                radioItem = (DataListItem) obj;
                if (radioItem != null) {
                    bindRadioInfo(radioItem);

                    offline = (radioItem.getIsOnline() == 0);
                    if (offline) {
                        // Going offline cancels any playlist request already sent, shows the
                        // offline header, empties the audio list and returns before readAutoPlay,
                        // so no playlist is fetched. firstLoad turns false, so later info loads
                        // never auto-play.
                        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

                        offlineView.setVisibility(View.VISIBLE);
                        // sectionItems is left as it is; getCount returns 0 while offline, so its
                        // rows are not shown.
                        audioList.clear();
                        adapter.notifyDataSetChanged();

                        firstLoad = false;

                        return;
                    }
                }

                ((ListView) listView.getRefreshableView()).removeHeaderView(offlineView);

                // Only the first info response starts the playlist load; later info loads come
                // from the load-fail retry, which requests the playlist itself.
                if (firstLoad) {
                    readAutoPlay();
                }
                firstLoad = false;
            }

            @Override
            public void onError(int errorCode) {
                // Even without radio info, the first failure still goes on to load the playlist,
                // so the list can appear without a filled header.
                LOG.warn("initData error:{}", errorCode);

                ((ListView) listView.getRefreshableView()).removeHeaderView(offlineView);

                if (firstLoad) {
                    readAutoPlay();

                    firstLoad = false;
                }
            }
        });
    }

    private void addSectionHeader() {
        // Type 1 is the pinned sort bar; it has no audio.
        SectionItem sectionHeader = new SectionItem();
        sectionHeader.type = 1;
        sectionItems.add(sectionHeader);
    }

    private void addAudios(List<AudioInfo> dataList) {
        // A null or empty list adds no rows.
        if (!ListUtils.isEmpty(dataList)) {
            for (AudioInfo audio : dataList) {
                SectionItem item = new SectionItem();
                item.audio = audio;
                item.type = 0;
                sectionItems.add(item);
            }
        }
    }

    private void loadPlaylist(final boolean autoPlay) {
        // With an unknown or empty resource type nothing is requested and updateEmptyView is not
        // called.
        if (!TextUtils.isEmpty(resourceType)) {
            if (resourceType.equals("0") && !offline) {
                // Always fetches page 1 with 10 items in the current sort order and replaces
                // whatever rows were shown; radioId must be numeric or Long.parseLong throws
                // NumberFormatException.
                new PlaylistDao(getActivity(), TAG).getAlbumPlaylist(Long.parseLong(radioId),
                        sortOrder,
                        10,
                        1,
                        new JsonResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        // Ends the pull-to-refresh indicator whether or not the response has data.
                        listView.onRefreshComplete();

                        // Radio info may mark the radio offline while this request is pending; its
                        // data is then dropped.
                        if (!offline) {
                            albumPlaylist = (AlbumPlaylistData) obj;

                            // Rebuilds both lists together: the sort bar first, then one row per
                            // audio. A page of 10 audios gives an audioList of 10 and sectionItems
                            // of 11, with the bar at index 0.
                            if (albumPlaylist != null
                                    && !ListUtils.isEmpty(albumPlaylist.getDataList())) {
                                audioList.clear();
                                audioList.addAll(albumPlaylist.getDataList());
                                sectionItems.clear();
                                addSectionHeader();
                                addAudios(albumPlaylist.getDataList());
                                adapter.notifyDataSetChanged();

                                if (autoPlay) {
                                    startPlayback(true);
                                }
                            }

                            // Runs even when the page was empty, so a list emptied by a sort
                            // change shows the load-fail layout if nothing comes back.
                            updateEmptyView();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        LOG.warn("loadMoreAudioList error:{}", errorCode);

                        listView.onRefreshComplete();

                        if (!offline) {
                            updateEmptyView();
                        }
                    }
                });
            } else if (resourceType.equals("3") && !offline) {
                // An empty clock id asks for the first playlist; loadMore passes the clock id of
                // the first entry instead.
                String clockId = "";
                new PlaylistDao(getActivity(), TAG).getPGCPlaylist(Long.parseLong(radioId),
                        clockId,
                        new JsonResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        listView.onRefreshComplete();

                        if (!offline) {
                            pgcPlaylist = (PGCPlaylistData) obj;
                            if (pgcPlaylist != null
                                    && !ListUtils.isEmpty(pgcPlaylist.getDataList())) {
                                audioList.clear();
                                audioList.addAll(pgcPlaylist.getDataList());
                                sectionItems.clear();
                                addSectionHeader();
                                addAudios(pgcPlaylist.getDataList());
                                adapter.notifyDataSetChanged();

                                if (autoPlay) {
                                    startPlayback(true);
                                }

                                // Here updateEmptyView runs only when entries arrived; a null or
                                // empty reply leaves the list and the load-fail layout as they
                                // were.
                                updateEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        listView.onRefreshComplete();

                        if (!offline) {
                            updateEmptyView();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        if (!TextUtils.isEmpty(resourceType)) {
            if (resourceType.equals("0")) {
                // Paging continues only while the last album page reported a next page; haveNext 0
                // shows the "no more" footer instead.
                if (albumPlaylist != null && albumPlaylist.getHaveNext() != 0) {
                    new PlaylistDao(getActivity(), TAG).getAlbumPlaylist(Long.parseLong(radioId), sortOrder,
                            10, albumPlaylist.getNextPage(),
                            new JsonResultCallback() {
                        @Override
                        public void onResult(Object obj) {
                            // Replaces albumPlaylist with the newest page, so its haveNext and
                            // nextPage drive the next call. Example: page 1 says nextPage 2, so
                            // page 2 is requested; if page 2 says haveNext 0, the next load-more
                            // shows "no more".
                            albumPlaylist = (AlbumPlaylistData) obj;

                            if (albumPlaylist != null
                                    && !ListUtils.isEmpty(albumPlaylist.getDataList())) {
                                // Appends to both lists without another sort bar, keeping the bar
                                // alone at index 0.
                                audioList.addAll(albumPlaylist.getDataList());
                                addAudios(albumPlaylist.getDataList());
                                adapter.notifyDataSetChanged();

                                // The footer is hidden only when the page brought items; an empty
                                // page leaves it as it was.
                                listView.hideFooterInfo();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            LOG.warn("loadMoreAudioList error:{}", errorCode);

                            listView.setFooterInfoError();
                        }
                    });
                } else {
                    listView.setFooterInfoNoMore();
                }
            } else if (resourceType.equals("3")) {
                // For type "3", the next request uses the clock id of the first entry of the last
                // reply, and each non-empty reply is appended.
                if (pgcPlaylist != null && !ListUtils.isEmpty(pgcPlaylist.getDataList())) {
                    String clockId = pgcPlaylist.getDataList().get(0).getClockId();
                    new PlaylistDao(getActivity(), TAG).getPGCPlaylist(Long.parseLong(radioId), clockId,
                            new JsonResultCallback() {
                        @Override
                        public void onResult(Object obj) {
                            pgcPlaylist = (PGCPlaylistData) obj;
                            if (pgcPlaylist != null
                                    && !ListUtils.isEmpty(pgcPlaylist.getDataList())) {
                                audioList.addAll(pgcPlaylist.getDataList());
                                addAudios(pgcPlaylist.getDataList());
                                adapter.notifyDataSetChanged();

                                listView.hideFooterInfo();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            listView.setFooterInfoError();
                        }
                    });
                } else {
                    listView.setFooterInfoNoMore();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void bindRadioInfo(DataListItem mDataListItem) {
        // The title sits in rootView; every other field of this method sits in headerView.
        TextView radioName = (TextView) rootView.findViewById(R.id.tv_title);
        radioName.setText(mDataListItem.getRname());

        TextView hostName = (TextView) headerView.findViewById(R.id.radio_detail_header_host);
        StringBuilder result = new StringBuilder();
        if (!ListUtils.isEmpty(mDataListItem.getHost())) {
            for (Host host : mDataListItem.getHost()) {
                // Joins the host names with "、" and then removes the trailing separator: hosts A
                // and B give "A、B、" and then "A、B".
                result.append(host.getName() + "、");
            }
            result.replace(result.lastIndexOf("、"), result.length(), "");
            hostName.setText(String.format(getString(R.string.radio_detail_host), result.toString()));
        } else {
            hostName.setText(getString(R.string.default_host_name));
        }

        TextView category = (TextView) headerView.findViewById(R.id.radio_detail_header_category);
        String type = String.format(getString(R.string.radio_type), mDataListItem.getTag());
        SpannableStringBuilder style = new SpannableStringBuilder(type);
        // Colors everything from index 3 to the end of the formatted category text in the radio's
        // color; the formatted text must be at least 3 characters long or setSpan throws. The
        // color comes from the radioItem field, which loadRadioInfo sets to this same object.
        style.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(radioItem.getColor())), 3, type.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        category.setText(style);

        descText = (TextView) headerView.findViewById(R.id.radio_detail_desc);
        expandIcon = (ImageView) headerView.findViewById(R.id.img_expand);
        descText.setText(mDataListItem.getRadioDesc());
        descText.setOnClickListener(this);
        // A TextView that has not been laid out yet reports 0 lines. Example: 5 lines give
        // collapsedLines 5 and show the icon; 2 or 0 lines give 3 and hide it.
        int lineCount = descText.getLineCount();
        collapsedLines = lineCount > 3 ? lineCount : 3;
        if (collapsedLines > 3) {
            expandIcon.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setVisibility(View.GONE);
        }

        // The description always starts at 3 lines, whatever its length.
        descText.setLines(3);

        NetworkImageView bannerImage = (NetworkImageView) headerView.findViewById(R.id.radio_detail_header_img);
        // The picture URL gets the "/250_250" suffix before loading through the shared image
        // loader.
        String picUrl = UrlUtil.replaceUrlSuffix("/250_250", mDataListItem.getPic());
        bannerImage.setImageUrl(picUrl, BitmapCache.getInstance(getActivity()).getImageLoader());

        tvFollowedNum = (TextView) headerView.findViewById(R.id.tv_followed_num);
        // Kept in a field so FollowStateListener can change it locally after each follow change.
        followedNum = mDataListItem.getFollowedNum();
        tvFollowedNum.setText(String.format(getString(R.string.followed_num), followedNum));

        boolean isFollowed = false;
        // A state already recorded for this radio id wins over the server's field; otherwise the
        // server value (getIsFollowed() == 1) decides and is recorded for later screens and
        // clicks.
        if (LikeFollowManager.getInstance().hasFollowState(radioId)) {
            isFollowed = LikeFollowManager.getInstance().isFollowed(radioId);
        } else {
            if (mDataListItem.getIsFollowed() == 1) {
                isFollowed = true;
            }

            LikeFollowManager.getInstance().setFollowed(radioId, isFollowed);
        }

        // Registered on the first bind only; later info loads reuse it.
        if (followListener == null) {
            followListener = new FollowStateListener();
            LikeFollowManager.getInstance().addFollowListener(followListener);
        }

        // The button shows the unfollow drawable when followed and the follow drawable when not.
        if (isFollowed) {
            attentionButton.setBackgroundResource(R.drawable.btn_radio_unfollow);
        } else {
            attentionButton.setBackgroundResource(R.drawable.btn_radio_attention);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player button is registered only while the fragment is resumed; onPause removes it
        // before calling super.
        PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerImage);
    }

    @Override
    public void onPause() {
        PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerImage);
        super.onPause();
    }

    /**
     * Pull-to-refresh just ends the indicator when offline. Otherwise it cancels pending tagged
     * requests, including a running load-more, and reloads page 1.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            LOG.info("onPullToRefresh");

            if (offline) {
                listView.onRefreshComplete();
            } else {
                VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

                loadPlaylist(false);
            }
        }

        // Load-more at the list end: offline hides the footer; otherwise pending requests are
        // dropped and the next page is requested.
        @Override
        public void onLoadMore() {
            LOG.info("onLoadMore");

            if (offline) {
                listView.hideFooterInfo();
            } else {
                VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

                loadMore();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps do nothing until audios are loaded.
            if (!ListUtils.isEmpty(audioList)) {
                AudioInfo audio = null;
                // 减去列表头部和排序栏
                position = position - 2 - 1;

                // Example for the offset of 3 above: list position 3 maps to audio 0 and position
                // 12 to audio 9; a tap outside 0..size-1 leaves audio null and is ignored.
                if ((position >= 0) && (position < audioList.size())) {
                    audio = audioList.get(position);
                }

                // Playing needs the radio info and a known resource type, since the player call
                // takes its name, type, id and picture.
                if (audio != null && radioItem != null && !StringUtils.isEmpty(resourceType)) {
                    // 播放
                    if (resourceType.equals("0")) {
                        // Without an album playlist, the tap returns before sending the event or
                        // moving the marker.
                        if (albumPlaylist == null) {
                            return;
                        }

                        // Same next-page rule as startPlayback: -1 when no next page exists,
                        // otherwise the next page number.
                        int havenext = 0;
                        if (albumPlaylist.getHaveNext() == 0) {
                            havenext = -1;
                        } else {
                            havenext = albumPlaylist.getNextPage();
                        }

                        // Plays the whole loaded queue starting at the tapped index, with autoPlay
                        // off.
                        PlayerManager.getInstance(getActivity()).playAudioList(radioItem.getRtype(), radioItem.getRid(),
                                radioItem.getRname(), radioItem.getPic(), sortOrder,
                                "", havenext, audioList, position, false);
                    } else if (resourceType.equals("3")) {
                        if (pgcPlaylist == null || ListUtils.isEmpty(pgcPlaylist.getDataList())) {
                            return;
                        }

                        String clockId = pgcPlaylist.getDataList().get(0).getClockId();

                        PlayerManager.getInstance(getActivity()).playAudioList(radioItem.getRtype(), radioItem.getRid(),
                                radioItem.getRname(), radioItem.getPic(), sortOrder,
                                clockId, 0, audioList, position, false);
                    }

                    // The event carries the tapped audio's id, sent after playback has been
                    // requested.
                    StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent(
                            "300025",
                            "200003",
                            radioId,
                            String.valueOf(audio.getAudioId()));

                    // Moves the marker right away: the previous row's flag is hidden and the
                    // tapped row's flag shown, before the player's change notification redraws the
                    // list.
                    if (curPlayingView != null) {
                        curPlayingView.setVisibility(View.INVISIBLE);
                    }

                    View v = view.findViewById(R.id.view_cur_playing);
                    v.setVisibility(View.VISIBLE);
                    curPlayingView = v;
                }
            }

        }
    };

    /**
     * Tapping the failed footer cancels pending requests and retries the next page.
     */
    PullToRefreshPinnedSectionListView.OnLoadFailedClickListener loadFailListener = new PullToRefreshPinnedSectionListView.OnLoadFailedClickListener() {

        @Override
        public void onLoadFailedClick() {
            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

            loadMore();
        }
    };

    PlayerManager.OnPlayingItemChangedListener playerListener = new PlayerManager.OnPlayingItemChangedListener() {

        @Override
        public void onPlayingItemChanged() {
            // Redrawing makes getView check every visible row against the current play item again.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * One list row: type 1 is the sort bar with audio null, type 0 is an audio row.
     */
    class SectionItem {
        /** 1: 排序栏 0: 音频 */
        int type;
        AudioInfo audio;
    }

    public class RadioDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getViewTypeCount() {
            // Two layouts, sort bar and audio; getItemViewType returns 0 or 1, which ListView
            // requires to be below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return sectionItems.get(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only the sort bar is pinned, so it stays at the top while the audio rows scroll.
            return viewType == 1;
        }

        @Override
        public Object getItem(int position) {
            return getAudioAt(position);
        }

        @Override
        public int getCount() {
            // While offline the list shows no rows, even if sectionItems still holds old ones.
            return offline ? 0 : sectionItems.size();
        }

        public AudioInfo getAudioAt(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        /**
         * Each view holder is stored with setTag on a recycled row, so findViewById runs only when
         * the row is first inflated.
         */
        class SortBarHolder {
            TextView orderText;
            TextView countText;
            ImageView orderIndicator;
        }

        class AudioHolder {
            TextView updateText;
            TextView titleText;
            ImageView listenIcon;
            ImageView downloadIcon;
            View playingFlag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // ListView recycles rows by view type, so a non-null convertView already has the
            // layout for this type.
            int type = getItemViewType(position);

            if (type == 1) {
                final SortBarHolder holder;

                if (convertView == null) {
                    holder = new SortBarHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_radio_detail_bar, container,
                            false);
                    holder.orderText = (TextView) convertView.findViewById(R.id.btn_order);
                    holder.countText = (TextView) convertView.findViewById(R.id.tv_audio_count);
                    holder.orderIndicator = (ImageView) convertView.findViewById(R.id.img_order_indicator);
                    convertView.setTag(holder);
                } else {
                    holder = (SortBarHolder) convertView.getTag();
                }

                // Only album radios have a sort bar. The click listener is set again on every bind
                // and captures this holder; it flips sortOrder between 1 and -1, updates the icon
                // and text, and reloads page 1 in the new order.
                if (resourceType.equals("0")) {
                    if (sortOrder == 1) {
                        holder.orderIndicator.setImageResource(R.drawable.ic_asc);
                        holder.orderText.setText(R.string.detail_program_list_asc);
                    } else {
                        holder.orderIndicator.setImageResource(R.drawable.ic_desc);
                        holder.orderText.setText(R.string.detail_program_list_desc);
                    }
                    holder.orderText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sortOrder == 1) {
                                sortOrder = -1;
                                holder.orderIndicator.setImageResource(R.drawable.ic_desc);
                                holder.orderText.setText(R.string.detail_program_list_desc);
                            } else {
                                sortOrder = 1;
                                holder.orderIndicator.setImageResource(R.drawable.ic_asc);
                                holder.orderText.setText(R.string.detail_program_list_asc);
                            }

                            // audioList is cleared at once, but sectionItems keeps the old rows
                            // until the reply rebuilds it; if the reload fails, updateEmptyView
                            // sees the empty audioList and shows the load-fail layout.
                            audioList.clear();
                            loadPlaylist(false);
                        }
                    });

                    // The total comes from the radio info, not from the number of loaded rows.
                    if (radioItem != null) {
                        holder.countText.setText(String.format(getString(R.string.total_num),
                                radioItem.getCountNum()));
                    }
                } else if (resourceType.equals("3")) {
                    // For type "3" the sort controls are hidden and never shown again, since the
                    // resource type stays the same for the fragment's life.
                    holder.orderText.setVisibility(View.GONE);
                    holder.orderIndicator.setVisibility(View.GONE);
                }
            } else if (type == 0) {
                final AudioHolder holder;

                if (convertView == null) {
                    holder = new AudioHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_radio_detail, container, false);
                    holder.updateText = (TextView) convertView.findViewById(R.id.tv_update);
                    holder.listenIcon = (ImageView) convertView.findViewById(R.id.img_listen);
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_audio_title);
                    holder.downloadIcon = (ImageView) convertView.findViewById(R.id.img_download);
                    holder.playingFlag = convertView.findViewById(R.id.view_cur_playing);
                    convertView.setTag(holder);
                } else {
                    holder = (AudioHolder) convertView.getTag();
                }

                // Rows read from sectionItems by adapter position, not from audioList.
                final AudioInfo audioInfo = sectionItems.get(position).audio;
                // Type "3" rows show only the name and hide the update time and the download icon;
                // album rows show the update time, the formatted order number before the name, and
                // the download icon.
                if (resourceType.equals("3")) {
                    holder.updateText.setVisibility(View.GONE);
                    holder.titleText.setText(audioInfo.getAudioName());
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.updateText.setText(audioInfo.getUpdateTime());
                    holder.updateText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(String.format(getString(R.string.order_num), audioInfo.getOrderNum())
                            + audioInfo.getAudioName());
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }

                // Highlights audios whose update text equals the "today" string with a rounded
                // colored background, white text and horizontal padding; every other audio gets no
                // background and grey text.
                if (audioInfo.getUpdateTime().equals(getString(R.string.update_today))) {
                    holder.updateText.setBackgroundDrawable(DrawableFactory.createRoundedDrawable(getResources()
                            .getDimension(R.dimen.round_corner_small_radius),
                            getResources().getColor(R.color.kaola_red)));
                    holder.updateText.setTextColor(getResources().getColor(R.color.pure_white));
                    holder.updateText.setPadding((int) getResources().getDimension(R.dimen.padding_detail_list_category),
                            0,
                            (int) getResources().getDimension(R.dimen.padding_detail_list_category),
                            0);
                } else {
                    holder.updateText.setBackgroundDrawable(null);
                    holder.updateText.setTextColor(getResources().getColor(R.color.text_normal_grey));
                }

                // The icon is disabled when the download manager is ready and this audio is
                // already in the download list; otherwise it is enabled and given a listener.
                if (DownloadManager2.getInstance(getActivity()).isReady()
                        && DownloadListManager.getInstance(getActivity()).hasItem(String.valueOf(audioInfo.getAudioId()))) {
                    holder.downloadIcon.setEnabled(false);
                } else {
                    holder.downloadIcon.setEnabled(true);
                    holder.downloadIcon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // If the download manager is not ready, the tap only shows a notice
                            // about storage space.
                            if (!DownloadManager2.getInstance(getActivity()).isReady()) {
                                ToastUtil.showToast(getActivity(),
                                        R.string.offline_not_availabe_4_space_not_enough, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(getActivity(), R.string.offline_added, Toast.LENGTH_SHORT);
                                DownloadManager2.getInstance(getActivity()).addProgramTask(
                                        DownloadItem.fromAudioInfo(audioInfo), null);
                                // Disabling the icon stops the same row from adding the task twice
                                // until the row is bound again.
                                holder.downloadIcon.setEnabled(false);

                                // 统计下载音频事件
                                StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent(
                                        "300006",
                                        "200003",
                                        radioId,
                                        "" + audioInfo.getAudioId());
                            }
                        }
                    });
                }

                // The playing flag is worked out again on every bind by comparing audio ids with
                // the current play item, and curPlayingView follows the matching row.
                PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
                if (playItem != null && playItem.getAudioId() == audioInfo.getAudioId()) {
                    holder.playingFlag.setVisibility(View.VISIBLE);
                    curPlayingView = holder.playingFlag;
                } else {
                    holder.playingFlag.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

    }

    private void updateEmptyView() {
        // An empty audioList hides the list and shows the load-fail layout, whose click retries
        // both loads.
        if (ListUtils.isEmpty(audioList)) {
            listView.setVisibility(View.INVISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives follow changes from LikeFollowManager for any radio id and updates the count and
     * button only for this fragment's radio.
     */
    class FollowStateListener extends RadioState {

        @Override
        void setRadioFollowed(String radioId, boolean isFollowed) {
            // Ignores empty ids and ids of other radios.
            if (!TextUtils.isEmpty(radioId) && radioId.equals(String.valueOf(RadioDetailFragment.this.radioId))) {
                if (isFollowed) {
                    // The count is changed before it is shown: a count of 10 becomes 11 on follow,
                    // and an unfollow then brings it back to 10.
                    tvFollowedNum.setText(String.format(getString(R.string.followed_num), ++followedNum));

                    attentionButton.setBackgroundResource(R.drawable.btn_radio_unfollow);
                } else {
                    tvFollowedNum.setText(String.format(getString(R.string.followed_num), --followedNum));

                    attentionButton.setBackgroundResource(R.drawable.btn_radio_attention);
                }
            }
        }

    }
}
