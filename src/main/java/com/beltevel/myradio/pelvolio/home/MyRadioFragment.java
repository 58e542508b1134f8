/*
 * Shows the user's subscribed radios in a pull-to-refresh list with pinned section rows, sometimes
 * followed by recommended radios, and lets the user play a radio, download its new episodes or
 * open its details. loadMyRadioData fetches the first page and rebuilds listItems from dataList,
 * starting a second recommendation request when fewer than 5 radios came back; loadMoreData
 * appends later pages. RadioListAdapter reads listItems by position and picks a layout by
 * viewType: 0 for a section row, 1 for a subscribed radio and 2 for a recommended radio.
 * playerRadioList mirrors the loaded radios for play-all and statistics, and updateEmptyState
 * swaps between the list and the failure layout depending on whether listItems is empty.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.beltevel.myradio.pelvolio.dao.MyRadioListDao;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.AlbumPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;
import com.beltevel.myradio.pelvolio.dao.model.PlayerRadioListItem;
import com.beltevel.myradio.pelvolio.dao.model.RecommendRadioData;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapCache2;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的电台界面
 *
 */
public class MyRadioFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger(MyRadioFragment.class);
    /**
     * TAG is passed to every DAO this fragment creates and to cancelAllRequest, so each cancel
     * call targets the requests made with this tag.
     */
    private static final String TAG = MyRadioFragment.class.getSimpleName();
    private static boolean sDebugFlag = false;
    private PullToRefreshPinnedSectionListView listView;
    private LinearLayout loadFailLayout;
    private TextView historyButton;
    /** 正在播放小图标  */
    private ImageView playerButton;
    private RadioListAdapter adapter;
    /**
     * Holds the most recent page response; its next-page number and have-next flag drive
     * loadMoreData and the playlist-manager setup in the play click.
     */
    private MyRadioData myRadioData;
    /**
     * Subscribed radios loaded so far across all pages; replaced by the first page's list on each
     * refresh and extended by loadMoreData.
     */
    private List<DataListItem> dataList = new ArrayList<DataListItem>();
    /**
     * 全部播放的列表
     */
    private List<PlayerRadioListItem> playerRadioList = new ArrayList<PlayerRadioListItem>();
    /**
     * Filled only when the first page has fewer than 5 radios, and cleared on each refresh.
     */
    private List<DataListItem> recommendList = new ArrayList<DataListItem>();
    private FlyAnimationHelper animHelper;
    private Handler handler = new Handler();
    /**
     * Flat rows in display order that the adapter shows: section rows interleaved with radio rows.
     */
    private List<ListItem> listItems = new ArrayList<ListItem>();
    private View noAttentionHeader;
    /**
     * Number of ListView rows in front of listItems index 0, subtracted in the item click handler;
     * set to 1 on each load and to 2 when noAttentionHeader is added. Example: with the extra
     * header, ListView position 3 maps to listItems index 1.
     */
    private int headerCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and shared by the play-icon clicks and the
        // recommended rows.
        animHelper = new FlyAnimationHelper(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_radio, null);
        loadFailLayout = (LinearLayout) view.findViewById(R.id.layout_load_fail);
        loadFailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling first means a request still running with this tag cannot complete
                // alongside the new load.
                VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
                loadMyRadioData();
            }
        });
        playerButton = (ImageView) view.findViewById(R.id.img_player);
        playerButton.setOnClickListener(clickListener);
        historyButton = (TextView) view.findViewById(R.id.img_history);
        historyButton.setOnClickListener(clickListener);
        listView = (PullToRefreshPinnedSectionListView) view.findViewById(R.id.listview);
        //去掉系统ListView的分割线
        ((ListView) listView.getRefreshableView()).setDivider(null);
        adapter = new RadioListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShadowVisible(false);
        listView.setOnLoadFailedClickListener(loadFailedRetryListener);
        //未关注的没有头
        noAttentionHeader = inflater.inflate(R.layout.layout_no_attention_header, null);
        // The first load starts as soon as the views exist; its callbacks write to listView and
        // the adapter, so they rely on this method having run.
        loadMyRadioData();
        return view;
    }
    /**
     * Footer retry after a failed page load; it retries the next page, not the first one.
     */
    PullToRefreshPinnedSectionListView.OnLoadFailedClickListener loadFailedRetryListener = new PullToRefreshPinnedSectionListView.OnLoadFailedClickListener() {

        @Override
        public void onLoadFailedClick() {
            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
            loadMoreData();
        }
    };
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Do work to refresh the list here.
        	LOG.info("onPullToRefresh");
        	VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
            loadMyRadioData();
        }
        @Override
        public void onLoadMore() {
            // Do work to load more data.
        	LOG.info("onLoadMore");
        	VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
            loadMoreData();
        }
    };
    /**
     * One adapter row: section rows (viewType 0) use sectionName and needHideSection, radio rows
     * (viewType 1 or 2) use dataListItem and leave sectionName null.
     */
    class ListItem {
        public int viewType;
        public DataListItem dataListItem;
        public String sectionName;
        /** 
         * 有些section不需要显示文字，为true时隐藏
         */
        public boolean needHideSection = false;
        @Override
        public String toString() {
            return "ListViewItem{" +
                    "viewType=" + viewType +
                    ", dataListItem=" + dataListItem +
                    ", sectionName='" + sectionName + '\'' +
                    ", needHideSection=" + needHideSection +
                    '}';
        }
    }
    /**
     * 加载我的电台数据
     */
    private void loadMyRadioData() {
        // Cleared before the request so that a successful response rebuilds it from the first page
        // only; if the request fails it stays empty, and play-all and the play icons do nothing
        // until a load succeeds.
        playerRadioList.clear();
        MyRadioListDao dao = new MyRadioListDao(getActivity(), TAG);
        // The second argument is the page number, as loadMoreData passes getNextPage there, so
        // this always loads the first page.
        dao.getMyRadioData(10, 1, new JsonResultCallback() {
            @Override
            public void onResult(Object obj) {
                LOG.info("onResult");
                // The refresh indicator is stopped before the null check, so it also stops when
                // the result is null.
                listView.onRefreshComplete();
                myRadioData = (MyRadioData)obj;
                // A null result returns before listItems is cleared, so the previous rows stay and
                // updateEmptyState shows them.
                if (myRadioData == null) {
                    updateEmptyState();
                    return;
                }
                // All row lists are reset so a refresh rebuilds the list from the first page
                // instead of appending to it.
                listItems.clear();
                dataList.clear();
                recommendList.clear();
                dataList = myRadioData.getDataList();
                //转换为全部播放的列表
                RadioPlaylistManager.convertRawRadios(dataList, playerRadioList, 1);
                ((ListView)listView.getRefreshableView()).removeHeaderView(noAttentionHeader);
                headerCount = 1;
                //设定是否需要显示没关注任何电台的header
                if (dataList.isEmpty() == true) {
                    ((ListView)listView.getRefreshableView()).addHeaderView(noAttentionHeader);
                    headerCount = 2;
                }
                // The same threshold of 5 gates loadMoreData, so with fewer radios no further
                // pages load and recommendations are shown instead. Example: 3 radios give a
                // hidden section, 3 rows of type 1, the try-listen section, then the recommended
                // rows of type 2.
                if (dataList.size() < 5) {
                    //小于五个时显示推荐
                    MyRadioListDao RecommendDao = new MyRadioListDao(getActivity(), TAG);
                    RecommendDao.getRecommendRadio(new JsonResultCallback() {
                        @Override
                        public void onResult(Object obj) {
                            // Rows are built only inside this callback, so until it runs listItems
                            // stays empty after the clear above.
                            RecommendRadioData recommendRadioData = (RecommendRadioData)obj;
                            if (recommendRadioData == null) {
                                showMyRadiosOnly();
                                return;
                            }
                            recommendList = recommendRadioData.getDataList();
                            addRecommendSection();
                            notifyAdapterChanged();
                            updateEmptyState();
                        }
                        @Override
                        public void onError(int error) {
                            // A failed recommendation request shows only the user's own radios.
                            showMyRadiosOnly();
                        }
                    });
                } else {
                    //显示我的电台
                    addSectionHeader("", true);
                    addListItems(dataList, 1);
                    notifyAdapterChanged();
                    updateEmptyState();
                }
            }
            @Override
            public void onError(int error) {
                // The rows were not cleared on this path, so a failed refresh keeps the old rows
                // and only the empty/failure layout state is updated.
                updateEmptyState();
            }
        });
    }
    /**
     * 显示一行section的header
     * @param name header显示的文字
     * @param needHideSection 需要隐藏文字时传true，否则传false
     */
    private void addSectionHeader(String name, boolean needHideSection) {
        // viewType 0 marks a section row, which isItemViewTypePinned reports as pinned.
        ListItem listItem = new ListItem();
        listItem.sectionName = name;
        listItem.viewType = 0;
        listItem.needHideSection = needHideSection;
        listItems.add(listItem);
    }
    /**
     * 添加新的listItem加入listItem尾部
     * @param dataListItems 基础数据类型
     * @param viewType 视图类型
     */
    private void addListItems(List<DataListItem> dataListItems, int viewType) {
        // Rows are appended in the order given; an empty list adds nothing.
        for (DataListItem dataListItem : dataListItems) {
            ListItem listItem = new ListItem();
            listItem.dataListItem = dataListItem;
            listItem.viewType = viewType;
            listItems.add(listItem);
        }
    }
    /**
     * 加入我的电台和推荐听section
     */
    private void addRecommendSection() {
        // Produces a hidden section, the subscribed radios as type 1, a visible section with the
        // try_listen_this text, then the recommendations as type 2. With no subscribed radios the
        // hidden section is still added, directly followed by the visible one.
        addSectionHeader("", true);
        addListItems(dataList, 1);
        addSectionHeader(getString(R.string.try_listen_this), false);
        addListItems(recommendList, 2);
    }
    /**
     * Unlike addRecommendSection, the hidden section is skipped when there are no subscribed
     * radios, so listItems can stay empty and updateEmptyState then shows the failure layout.
     */
    private void showMyRadiosOnly() {
        if (!dataList.isEmpty()) {
            addSectionHeader("", true);
            addListItems(dataList, 1);
        }
        notifyAdapterChanged();
        updateEmptyState();
    }
    /**
     * 已拥有电台大于等于5，显示加载更多。更多加载的数据不需要显示section
     */
    private void loadMoreData() {
        // Three conditions must all hold: a page has loaded, at least 5 radios are shown (fewer
        // means recommendation mode), and the server reports a next page; otherwise the footer
        // shows that nothing more exists.
        if (myRadioData != null && dataList.size() >= 5 && myRadioData.getHaveNext() != 0) {
            MyRadioListDao dao = new MyRadioListDao(getActivity(), TAG);
            dao.getMyRadioData(10, myRadioData.getNextPage(), new JsonResultCallback() {
                @Override
                public void onResult(Object obj) {
                    MyRadioData moreData = (MyRadioData) obj;
                    if (moreData == null) {
                        listView.setFooterInfoError();
                        return;
                    }
                    // Replacing myRadioData makes the next loadMoreData call request the page
                    // after this one.
                    myRadioData = moreData;
                    // dataList grows together with listItems because the play click indexes
                    // dataList from the adapter position.
                    dataList.addAll(myRadioData.getDataList());
                    /** 加载更多的不需要显示section，所以只加入新的item */
                    addListItems(myRadioData.getDataList(), 1);
                    // The new page is appended to playerRadioList so play-all covers every page
                    // loaded so far.
                    RadioPlaylistManager.convertRawRadios(myRadioData.getDataList(), playerRadioList, 1);
                    notifyAdapterChanged();
                    listView.hideFooterInfo();
                }
                @Override
                public void onError(int error) {
                    listView.setFooterInfoError();
                }
            });
        } else {
            //没有更多内容了
            listView.setFooterInfoNoMore();
        }
    }
    /**
     * Guards callbacks that could arrive before the adapter is created.
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Backs the list with listItems; implementing PinnedSectionListAdapter lets the list pin rows
     * whose type isItemViewTypePinned accepts.
     */
    class RadioListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater inflater;
        public RadioListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Counts listItems only; the ListView's header views are not included, which is why
            // the item click handler subtracts headerCount.
            return listItems.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are dispatched by viewType: 0 section, 1 subscribed radio, 2 recommended radio.
            if (getItemViewType(position) == 0) {
                //section
                CategoryViewHolder holder;
                if (convertView == null) {
                    holder = new CategoryViewHolder();
                    convertView = inflater.inflate(R.layout.item_radio_catagory_label, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_radio_catagory_title);
                    convertView.setTag(holder);
                } else {
                    holder = (CategoryViewHolder)convertView.getTag();
                }
                // Text is set even for hidden sections, and visibility is set on both branches
                // because a recycled view may carry the other state.
                holder.title.setText(listItems.get(position).sectionName);
                if (listItems.get(position).needHideSection == true) {
                    //如果不需要占位去掉text显示
                    holder.title.setVisibility(View.GONE);
                } else {
                    //如果复用是false再显示为true
                    holder.title.setVisibility(View.VISIBLE);
                }
            } else if (getItemViewType(position) == 1){
                //多电台
                ItemViewHolder holder;
                if (convertView == null || recommendList.size() != 0) {
                    //如果recommendList不为空，说明布局刷新了需要替换内容
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_my_radio, null);
                    holder = new ItemViewHolder();
                    holder.pic = (NetworkImageView) convertView.findViewById(R.id.img_raido_pic);
                    holder.radioTitle = (TextView) convertView.findViewById(R.id.tv_radio_title);
                    holder.audioTitle = (TextView) convertView.findViewById(R.id.tv_audio_title);
                    holder.playIcon = (ImageView) convertView.findViewById(R.id.img_listen);
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.downloadNew = (TextView) convertView.findViewById(R.id.tv_download_new);
                    holder.downloadNewLayout = convertView.findViewById(R.id.layout_download_new);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                bindItemView(holder, position);
            }
            else if(getItemViewType(position) == 2) {
                //推荐条目当作单电台来处理，返回listItem的view
                DataListItem data = listItems.get(position).dataListItem;
                // Recommended rows build a new RadioItemView on every call, so convertView is not
                // reused for type 2.
                RadioItemView radioItemView = new RadioItemView(getActivity(), null, data, "200001", playerButton, animHelper, shouldShowDivider(position));
                convertView = radioItemView.getItemView();
            }
            return convertView;
        }
        @Override
        public int getItemViewType(int position) {
        	return listItems.get(position).viewType;
        }
        @Override
        public int getViewTypeCount() {
            // Must match the range of viewType values, which are 0, 1 and 2.
            return 3;
        }
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }
        @TargetApi(11)
		private void bindItemView(final ItemViewHolder holder, final int position) {
            // Nothing is bound while dataList is empty or the row has no data, leaving the
            // inflated layout as is.
            if (dataList != null && !dataList.isEmpty()) {
            	final DataListItem dataListItem = listItems.get(position).dataListItem;
            	if (holder == null || dataListItem == null) {
            		return;
            	}
                // The "/100_100" suffix is applied to the picture URL, and the default 100x100
                // drawable serves both as the error image and as the bitmap shown before the URL
                // load.
                String picUrl = UrlUtil.replaceUrlSuffix("/100_100", dataListItem.getPic());
                holder.pic.setErrorImageResId(R.drawable.ic_default_100_100);
                holder.pic.setImageBitmap(BitmapCache2.getInstance().getBitmap(R.drawable.ic_default_100_100, getActivity()));
                holder.pic.setImageUrl(picUrl, BitmapCache.getInstance(getActivity()).getImageLoader());
                holder.radioTitle.setText(dataListItem.getRname());
                setDownloadNewText(holder.downloadNew, (int)dataListItem.getUpdateNum());
                boolean isOnline = false;
                // Only the value 1 counts as online; every other value shows the offline text.
                if (dataListItem.getIsOnline() == 1) {
                    isOnline = true;
                }
                if (isOnline == true) {
                    // Type "0" shows the newest episode number and title, and type "3" shows the
                    // description. Other types clear the text.
                    if (dataListItem.getRtype().equals("0") == true) {
                        // The audio_order_num format takes getNewNum, then ":  " and the newest
                        // title are appended.
                        final String newTitle = String.format(getString(R.string.audio_order_num), dataListItem.getNewNum());
                        holder.audioTitle.setText(newTitle + ":  "+ dataListItem.getNewTitle());
                    } else if (dataListItem.getRtype().equals("3") == true) {
                        holder.audioTitle.setText(dataListItem.getRadioDesc());
                    } else {
                        holder.audioTitle.setText("");
                    }
                } else {
                    holder.audioTitle.setText(R.string.radio_is_offline);
                }
                //如果下线就灭掉下载按钮
                if (isOnline && dataListItem.getUpdateNum() > 0) {
                    holder.downloadNewLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadNewLayout.setVisibility(View.GONE);
                }
                // A final copy lets the click listener below read the online state.
                final boolean online = isOnline;
                holder.playIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback does nothing until a load has filled playerRadioList.
                        if (playerRadioList.isEmpty() == true) {
                            return;
                        }
                        if (online == false) {
                            ToastUtil.showToast(getActivity(), R.string.current_content_unavailable, Toast.LENGTH_SHORT);
                        } else {
                            // dataList is read at position - 1 because the hidden section row sits
                            // at listItems index 0, so subscribed radio i is at adapter position i
                            // + 1 in both list modes.
                            PlayerManager.getInstance(getActivity()).playDataItem(dataList.get(position - 1));
                            if (myRadioData != null) {
                                // The playlist manager is told whether more pages exist and, if
                                // so, the next page number from the last loaded page.
                                if (myRadioData.getHaveNext() == 0) {
                                    //没有下一页，表示取数据取完了
                                    RadioPlaylistManager.getInstance(getActivity()).setAllFetched(true);
                                } else {
                                    RadioPlaylistManager.getInstance(getActivity()).setAllFetched(false);
                                    RadioPlaylistManager.getInstance(getActivity()).setNextPageNum2(myRadioData.getNextPage());
                                }
                            }
                            animHelper.flyToTarget(v, playerButton);
                            // The statistics event reports the clicked radio and the first audio
                            // of its entry in playerRadioList.
                            PlayerRadioListItem radioItem = null;
                            // Matches by comparing radio ids as strings and takes the first match;
                            // with no match or an empty playlist audioId stays "".
                            for (PlayerRadioListItem item : playerRadioList) {
                                if (String.valueOf(item.getRadioId()).equals(String.valueOf(dataListItem.getRid()))) {
                                    radioItem = item;
                                    break;
                                }
                            }
                            String audioId = "";
                            if (radioItem != null && radioItem.getPlayList().isEmpty() == false) {
                                audioId = String.valueOf(radioItem.getPlayList().get(0).getAudioId());
                            }
                            StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300009", "200001", String.valueOf(dataListItem.getRid()), audioId);
                          //播电台上报
                            reportUpdateState(dataListItem);
                        }
                    }
                });
                // Alpha needs API 11; it is reset to full opacity because a recycled view may have
                // been dimmed by an earlier download click.
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.downloadNew.setAlpha(1f);
                }
                // Re-enabled for the same reason, since a recycled view may have been disabled by
                // an earlier click.
                holder.downloadNewLayout.setEnabled(true);
                holder.downloadNewLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载上报
                    	reportUpdateState(dataListItem);
                        // The button is dimmed, disabled and its count zeroed only after the
                        // readiness check passes.
                        if (DownloadManager2.getInstance(getActivity()).isReady() == false) {
                            ToastUtil.showToast(getActivity(), R.string.offline_not_availabe_4_space_not_enough, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= 11) {
                            holder.downloadNew.setAlpha(0.5f);
                        }
                        holder.downloadNewLayout.setEnabled(false);
                        setDownloadNewText(holder.downloadNew, 0);

                        PlaylistDao playlistDao = new PlaylistDao(getActivity(), TAG);
                        // Requests the updated audios of this radio, passing its rid, its update
                        // count and page 1.
                        playlistDao.getAlbumUpdatePlaylist(dataListItem.getRid(), (int) dataListItem.getUpdateNum(), 1, new JsonResultCallback() {
                            @Override
                            public void onResult(Object obj) {
                            	LOG.info("onResult");
                                AlbumPlaylistData playlistData = (AlbumPlaylistData) obj;
                                // Every returned AudioInfo becomes a DownloadItem and the whole
                                // list is queued as one batch; a null or empty result queues
                                // nothing and leaves the button dimmed.
                                if (playlistData != null && !ListUtils.isEmpty(playlistData.getDataList())) {
                                    List<DownloadItem> downloadList = new ArrayList<DownloadItem>();
                                    DownloadItem downloadItem;
                                    for (AudioInfo audioInfo : playlistData.getDataList()) {
                                        downloadItem = DownloadItem.fromAudioInfo(audioInfo);
                                        downloadList.add(downloadItem);
                                    }
                                    DownloadManager2.getInstance(getActivity()).addProgramTasks(downloadList, null);
                                    ToastUtil.showToast(getActivity(), R.string.offline_added, Toast.LENGTH_SHORT);
                                }
                            }
                            @Override
                            public void onError(int error) {
                            	LOG.info("onError");
                                // Redrawing rebinds the row, which restores alpha, enabled state
                                // and the count from dataListItem, whose update count was never
                                // changed.
                                notifyAdapterChanged();
                            }
                        });
                    }
                });
                // INVISIBLE rather than GONE keeps the divider's space so row heights stay the
                // same.
                if (shouldShowDivider(position) == true) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.INVISIBLE);
                }
            }
        }
        /**
         * Formats download_new_program with the count and colours the characters from index 1 up
         * to the first occurrence of order_unit: kaola_red when the count is above 0, the title
         * colour when it is 0.
         */
        private void setDownloadNewText(TextView downloadNew, int updateNum) {
            final String downloadNewString = String.format(getResources().getString(R.string.download_new_program), updateNum);
            final int endCustomColorEndPosition = downloadNewString.indexOf(getString(R.string.order_unit));
            final SpannableStringBuilder style = new SpannableStringBuilder(downloadNewString);
            int color = R.color.kaola_red;
            if (updateNum == 0) {
                color = R.color.detail_item_title_text_color;
            }
            style.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 1, endCustomColorEndPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            downloadNew.setText(style);
        }
        class ItemViewHolder {
            NetworkImageView pic;
            TextView radioTitle;
            TextView audioTitle;
            ImageView playIcon;
            View divider;
            TextView downloadNew;
            View downloadNewLayout;
        }
        class CategoryViewHolder {
            TextView title;
        }
    }
    /**
     * Shared by the player and history buttons and dispatched by the clicked view's id.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_listen_all) {
                //全部播放点击事件
                playAll();
            } else if (v.getId() == playerButton.getId()) {
                //正在播放页点击事件
                ((LoadStateListener)getActivity()).onLoadStart();
            } else if (v.getId() == historyButton.getId()) {
            	// Skips the navigation when a history fragment is already present, so a second one
            	// is never stacked.
            	if(!FragmentNavigator.hasFragment(getActivity(), HistoryFragment.TAG)){
	                FragmentNavigator.replaceFragmentWithAnimations(getActivity(), HistoryFragment.TAG, null,
	                        R.id.layout_content_exclude_title, R.anim.push_top_in, R.anim.push_top_out,
	                        R.anim.push_top_in,R.anim.push_top_out);
            	}
            }
        }
    };
    /**
     * True for the last row, for section rows, and for rows whose next row is not a section; so
     * only a radio row directly above a section hides its divider. Example: in recommendation mode
     * the last subscribed radio before the try-listen section gets none. The size check comes
     * first, so position + 1 is never read past the end.
     */
    private boolean shouldShowDivider(int position) {
        return position >= listItems.size() - 1 || 
        		listItems.get(position).viewType == 0 ||
        		listItems.get(position + 1).viewType != 0;
    }
    /**
     * Clears the player's playlist before playing every loaded radio; with nothing loaded it does
     * nothing.
     */
    private void playAll() {
        if (playerRadioList.isEmpty() == false) {
            PlayerManager.getInstance(getActivity()).clearPlaylist();
            PlayerManager.getInstance(getActivity()).playRadioList(playerRadioList);
        }
    }
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataListItem dataListItem;
            try {
                // ListView positions include header rows, so headerCount is subtracted; section
                // rows have a null dataListItem and return, and positions outside listItems are
                // caught and logged.
                dataListItem = listItems.get(position - headerCount).dataListItem;
                if (dataListItem == null) {
                    return;
                }
            } catch (NullPointerException e) {
            	LOG.error("NullPointerException,mDataList is null!{}", e.toString());
            	return;
            } catch (IndexOutOfBoundsException e) {
            	LOG.error("IndexOutOfBoundsException,position={},mDataList.size()={},mDataList info:{}", position, listItems.size(), listItems.toString());
            	return;
            }
            Bundle bundle = new Bundle();
            // The detail screen receives the radio id as a string and the resource type.
            bundle.putString("KEY_RADIO_ID", String.valueOf(dataListItem.getRid()));
            bundle.putString("KEY_RESOURCE_TYPE", dataListItem.getRtype());
            FragmentNavigator.replaceFragment(getActivity(), RadioDetailFragment.TAG, bundle);
        }
    };
    @Override
    public void onDestroy() {
        // Requests with this tag are cancelled before super.onDestroy so their callbacks do not
        // update the list after the fragment is destroyed.
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
        super.onDestroy();
    	//清除状态
        PlayerManager.getInstance(getActivity()).exit();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The player button is registered with PlayerButtonAnimator only while resumed; onPause
        // removes it again.
        PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerButton);
    }
    @Override
    public void onPause() {
        super.onPause();
        PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerButton);
    }
	/**
	 * An empty listItems shows the failure layout, whose click listener reloads the first page;
	 * the null checks cover calls made before the views exist.
	 */
	private void updateEmptyState() {
		if (listView != null && loadFailLayout != null) {
			if (ListUtils.isEmpty(listItems)) {
				listView.setVisibility(View.INVISIBLE);
				loadFailLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The report's result is only logged, and it does not affect the list.
	 */
	private void reportUpdateState(DataListItem dataListItem) {
		if (dataListItem != null) {
            MyRadioListDao mrlDao = new MyRadioListDao(getActivity(), TAG);
            mrlDao.updateStateReport(dataListItem.getRid(), new JsonResultCallback() {
				@Override
				public void onResult(Object obj) {
					LOG.info("onResult");
				}
				@Override
				public void onError(int error) {
					LOG.info("onError");
				}
            });
		}
	}
}
