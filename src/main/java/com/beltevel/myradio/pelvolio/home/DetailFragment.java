/*
 * Shows one radio's detail page: a header with the radio's info and follow button, an optional
 * offline header, and a pull-to-refresh list with a pinned bar above the radio's audios.
 * onCreateView builds the views and posts initData after a delay. initData reads the arguments and
 * calls initDetailLayout, whose first answer triggers initAudioList for the first page;
 * loadMoreAudioList appends later pages. The network callbacks fill mAudioList (used for playback
 * and clicks) and mDataList (adapter rows) together. Follow state is held in UserDataCacheManager:
 * clicks switch it before the server answers, and FollowListener redraws the button and count when
 * notified.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.beltevel.myradio.pelvolio.dao.model.PGCPlaylistData;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.DrawableUtil;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener for the back, player, play-all and follow views. The list-related
 * listeners are anonymous fields below.
 */
public class DetailFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = DetailFragment.class.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(DetailFragment.class);
	public static final String KEY_RADIO_ID = "KEY_RADIO_ID";
	/**
	 * Accepted values are "0" or "MY_RADIO_0", mapped to type "0", and "3" or "MY_RADIO_3", mapped
	 * to type "3". Any other value leaves mRadioType empty, so initAudioList and loadMoreAudioList
	 * return without sending a request.
	 */
	public static final String KEY_RESOURCE_TYPE = "KEY_RESOURCE_TYPE";
	public static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";
	/**
	 * Compared with getHaveNext(); playAll turns this case into a next page of -1 for the player.
	 */
	private static final int NO_NEXT_PAGE = 0;
	private static final int FIRST_PAGE_NUM = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Delay in milliseconds between onCreateView and initData.
	 */
	private static final int TIME_DELAY_INIT = 500;

	private View mContainerView;
	private View mDetailView;
	private View mRadioOfflineLayout;
	private ImageView mImgPlay;
	private Button mBtnPlayAll;
	private Button mBtnAttention;

	private PullToRefreshPinnedSectionListView mListView;
	private StickyListAdapter mAdapter;

	/**
	 * Stays true until the first detail answer arrives. Only that answer loads the first audio
	 * page through initAudioListWhenEnterDetail, which is where KEY_AUTO_PLAY is honoured.
	 */
	private boolean mIsFirstRequestDetail = true;
	private LinearLayout mLoadFailLayout;

	private long mFollowedNum;
	private TextView mTvFollowedNum;
	private FollowListener mFollowListener;

	// current radio id
	private String mRadioId = "";
	private String mRadioType = "";
	/**
	 * Set in initDetailLayout when getIsOnline() is 0. While true, the adapter reports no rows,
	 * and refresh, load-more, play-all and initAudioList stop early.
	 */
	private boolean mIsRadioDownline = false;
	// current radio data
	DataListItem mRadioData;
	private AlbumPlaylistData mAlbumPlaylistData;
	private PGCPlaylistData mPgcPlaylistData;
	private Handler mHandler = new Handler();
	// audios loaded so far
	private List<AudioInfo> mAudioList = new ArrayList<AudioInfo>();
	/**
	 * Either 1 or -1, flipped by the order button in the pinned bar. It is passed to the album
	 * playlist request and to the player.
	 */
	private int mOrder = 1;
	private static final int VIEW_TYPE_COUNT = 2;
	/**
	 * This equals the number of header views added in initView.
	 */
	private static final int HEADER_COUNT = 2;
	/**
	 * Adapter rows: once filled, index 0 is the pinned bar row and each later row wraps one audio.
	 */
	private List<ListViewItem> mDataList = new ArrayList<ListViewItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The detail and offline views become list headers in initView.
		mContainerView = inflater.inflate(R.layout.fragment_detail, null);
		mDetailView = inflater.inflate(R.layout.item_radio_detail_header, null);
		mRadioOfflineLayout = inflater.inflate(R.layout.item_radio_offline, null);
		mRadioOfflineLayout.setVisibility(View.GONE);
		initView(mContainerView);
		reportEnterPageEvent();
		// Loading is deferred by TIME_DELAY_INIT. onDestroy removes the callback if the fragment
		// goes away before it runs.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}, TIME_DELAY_INIT);
		return mContainerView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending initData so it cannot start requests after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		UserDataCacheManager.getInstance().removeOnRadioFollowChangedListener(mFollowListener);
		// All DAOs here are created with TAG, so this cancels this fragment's outstanding
		// playlist, radio and follow requests.
		VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			getActivity().onBackPressed();
			break;
		case R.id.img_player:
			((IPlayerFragmentControll) getActivity()).showPlayerFragment();
			break;
		case R.id.radio_detail_header_play_all:
			if (mIsRadioDownline) {
				ToastUtil.showToast(getActivity(), R.string.current_content_unavailable, Toast.LENGTH_SHORT);
				return;
			}
			playAll(false);
			// report statistics
			if (!ListUtils.isEmpty(mAudioList) && mRadioId != null) {
				String audioId = String.valueOf(mAudioList.get(0).getAudioId());
				StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300009", "200003", mRadioId, audioId);
			}
			break;
		case R.id.radio_detail_header_attention:
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				ToastUtil.showToast(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
				return;
			}
			// A radio that is not in the cache counts as not followed, so the click sends a follow
			// request.
			boolean tempIsFollowed = UserDataCacheManager.getInstance().isRadioFollowCached(mRadioId)
					&& UserDataCacheManager.getInstance().isRadioFollowed(mRadioId);
			if (tempIsFollowed) {
				// Unfollow path: onError writes true back to the cache and notifies, which makes
				// FollowListener undo the count change.
				new UserDao(getActivity(), TAG).unfollowRadio(mRadioId, "200003", new JsonResultCallback() {

					@Override
					public void onResult(Object obj) {
						logger.info("unfollow success !");
					}

					@Override
					public void onError(int error) {
						logger.info("unfollow error !");
						UserDataCacheManager.getInstance().setRadioFollowed(mRadioId, true);
						UserDataCacheManager.getInstance().notifyRadioFollowChanged(mRadioId, true);
					}
				});
				// The cache is switched before the server answers. A failed request restores the
				// previous state in the cache, and listeners restore the button and the count.
				UserDataCacheManager.getInstance().setRadioFollowed(mRadioId, false);
				ToastUtil.showToast(getActivity(), R.string.unattention_already_tips, Toast.LENGTH_SHORT);
			} else {
				// Follow path, the mirror of the branch above. A failed request writes false back
				// and notifies.
				new UserDao(getActivity(), TAG).followRadio(mRadioId, "", "200003", new JsonResultCallback() {
					@Override
					public void onResult(Object obj) {
						logger.info("follow success !");
					}

					@Override
					public void onError(int error) {
						logger.info("follow error !");
						UserDataCacheManager.getInstance().setRadioFollowed(mRadioId, false);
						UserDataCacheManager.getInstance().notifyRadioFollowChanged(mRadioId, false);
					}
				});
				UserDataCacheManager.getInstance().setRadioFollowed(mRadioId, true);
				ToastUtil.showToast(getActivity(), R.string.attention_already_tips, Toast.LENGTH_SHORT);
			}
			// FollowListener turns this into the visible change. For example, a count of 10
			// becomes 11 on follow; if the request then fails, onError notifies false and the
			// count returns to 10.
			UserDataCacheManager.getInstance().notifyRadioFollowChanged(mRadioId, !tempIsFollowed);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the loaded audios to the player with the radio's data and mOrder. For type "0" the
	 * next page is the album's next page, or -1 when there is none; for type "3" it passes the
	 * clock id of the first PGC item and page 0. Nothing is played while the matching playlist
	 * data is missing, or for an unset type.
	 */
	private void playAll(boolean needFetchMoreRadios) {
		if (mRadioType.equals("0")) {
			if (mAlbumPlaylistData != null) {
				int nextPage;
				if (mAlbumPlaylistData.getHaveNext() == NO_NEXT_PAGE) {
					nextPage = -1;
				} else {
					nextPage = mAlbumPlaylistData.getNextPage();
				}
				PlayerManager.getInstance(getActivity()).playAudioList(mRadioData.getRtype(), mRadioData.getRid(), mRadioData.getRname(), mRadioData.getPic(), mOrder, "", nextPage, mAudioList, needFetchMoreRadios);
			}
		} else if (mRadioType.equals("3")) {
			if (mPgcPlaylistData != null && !ListUtils.isEmpty(mPgcPlaylistData.getDataList())) {
				String clockId = mPgcPlaylistData.getDataList().get(0).getClockId();
				PlayerManager.getInstance(getActivity()).playAudioList(mRadioData.getRtype(), mRadioData.getRid(), mRadioData.getRname(), mRadioData.getPic(), mOrder, clockId, 0, mAudioList, needFetchMoreRadios);
			}
		}
	}

	/**
	 * Wires the top bar, the load-fail layout and the list. The detail header is added before the
	 * offline header, so it appears first.
	 */
	private void initView(View view) {
		view.findViewById(R.id.img_back).setOnClickListener(this);
		mImgPlay = (ImageView) view.findViewById(R.id.img_player);
		mImgPlay.setOnClickListener(this);
		mLoadFailLayout = (LinearLayout) view.findViewById(R.id.layout_load_fail);
		// Retry after a failed first load. By then mIsFirstRequestDetail is false, so the first
		// page is requested here directly, without autoplay.
		mLoadFailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
				initDetailLayout();
				initAudioList(false);
			}
		});
		mListView = (PullToRefreshPinnedSectionListView) view.findViewById(R.id.sticky_list);
		mAdapter = new StickyListAdapter();
		// Headers are added before setAdapter, which older ListView versions require.
		mListView.getRefreshableView().addHeaderView(mDetailView);
		mListView.getRefreshableView().addHeaderView(mRadioOfflineLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setShadowVisible(false);
		mListView.getRefreshableView().setDivider(null);
		mListView.setOnLoadFailedClickListener(mOnLoadFailedClickListener);
		mContainerView = view;
		mBtnPlayAll = (Button) mDetailView.findViewById(R.id.radio_detail_header_play_all);
		mBtnPlayAll.setOnClickListener(this);
		mBtnAttention = (Button) mDetailView.findViewById(R.id.radio_detail_header_attention);
		mBtnAttention.setOnClickListener(this);
	}

	/**
	 * Returns without loading anything when arguments, the radio id or the resource type are
	 * missing. An unrecognised type still leads to initDetailLayout, but with an empty mRadioType.
	 */
	private void initData() {
		if (getArguments() != null) {
			mRadioId = getArguments().getString(KEY_RADIO_ID);
			String resourceType = getArguments().getString(KEY_RESOURCE_TYPE);
			if (mRadioId == null || resourceType == null) {
				return;
			}
			if (resourceType.equals("0")
					|| resourceType.equals("MY_RADIO_0")) {
				mRadioType = "0";
			} else if (resourceType.equals("3")
					|| resourceType.equals("MY_RADIO_3")) {
				mRadioType = "3";
			}
		} else {
			return;
		}
		initDetailLayout();
	}

	/**
	 * Reached only from the first detail answer. KEY_AUTO_PLAY defaults to false.
	 */
	private void initAudioListWhenEnterDetail() {
		boolean autoPlay = getArguments().getBoolean(KEY_AUTO_PLAY, false);
		initAudioList(autoPlay);
	}

	/**
	 * OnRefresh interface
	 */
	PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			logger.info("onPullToRefresh");
			if (mIsRadioDownline) {
				mListView.onRefreshComplete();
			} else {
				VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
				initAudioList(false);
			}
		}

		@Override
		public void onLoadMore() {
			logger.info("onLoadMore");
			if (mIsRadioDownline) {
				mListView.hideFooterInfo();
			} else {
				VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
				loadMoreAudioList();
			}
		}
	};

	/**
	 * Plays the tapped audio and reports the event. Taps on header rows or the pinned bar fall
	 * outside mAudioList and do nothing.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
			if (ListUtils.isEmpty(mAudioList)) {
				return;
			}
			// The current header view count is subtracted, as the offline header may have been
			// removed, and the extra 1 skips the pinned bar row that createSectionData puts at
			// mDataList index 0. Positions that fall outside mAudioList are ignored below.
			int position = arg2 - mListView.getRefreshableView().getHeaderViewsCount() - 1;
			AudioInfo audio = null;
			if (position >= 0 && position < mAudioList.size()) {
				audio = mAudioList.get(position);
			}
			if (audio != null && mRadioData != null) {
				PlayerManager.getInstance(getActivity()).playAudio(mRadioData.getRtype(), mRadioData.getRid(), mRadioData.getRname(), mRadioData.getPic(), audio);
				// report statistics
				StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300025", "200003", mRadioId, String.valueOf(audio.getAudioId()));
			}
		}
	};

	/**
	 * The footer's failure view retries the same next page, because a failed load-more leaves the
	 * stored paging data unchanged.
	 */
	PullToRefreshPinnedSectionListView.OnLoadFailedClickListener mOnLoadFailedClickListener = new PullToRefreshPinnedSectionListView.OnLoadFailedClickListener() {

		@Override
		public void onLoadFailedClick() {
			VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
			loadMoreAudioList();
		}
	};

	/**
	 * When enter detail, report Enter Page Event
	 */
	private void reportEnterPageEvent() {
		StatisticsManager.getInstance(getActivity()).sendEventWithCode(getActivity(), "200003");
	}

	/**
	 * get Radio info and bind data to mDetailView
	 */
	private void initDetailLayout() {
		// Fetches the radio info by mRadioType and mRadioId. The callback binds the header and
		// decides between the offline state and loading the audio list.
		new RadioDao(getActivity(), TAG).getRadioInfo(mRadioType, mRadioId, new JsonResultCallback() {

			@Override
			public void onResult(Object obj) {
				mRadioData = (DataListItem) obj;
				if (mRadioData != null) {
					bindDetailData(mRadioData);
					// A radio counts as offline only when getIsOnline() is exactly 0.
					mIsRadioDownline = mRadioData.getIsOnline() == 0L;
					if (mIsRadioDownline) {
						// Offline: pending requests are cancelled, the offline header is shown and
						// the loaded audios are dropped. mDataList keeps its rows, but getCount
						// returns 0 while mIsRadioDownline is true.
						VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
						mRadioOfflineLayout.setVisibility(View.VISIBLE);
						mAudioList.clear();
						mAdapter.notifyDataSetChanged();// update list
						mIsFirstRequestDetail = false;
						return;
					}
				}
				((ListView) mListView.getRefreshableView()).removeHeaderView(mRadioOfflineLayout);

				if (mIsFirstRequestDetail) {
					initAudioListWhenEnterDetail();
				}
				mIsFirstRequestDetail = false;
			}

			@Override
			public void onError(int error) {
				// A failed detail request still loads the first audio page once, because the
				// playlist request needs only mRadioType and mRadioId.
				logger.warn("initData error:{}", error);
				((ListView) mListView.getRefreshableView()).removeHeaderView(mRadioOfflineLayout);
				if (mIsFirstRequestDetail) {
					initAudioListWhenEnterDetail();
					mIsFirstRequestDetail = false;
				}
			}
		});
	}

	/**
	 * Appends the pinned bar row. Callers clear mDataList first, so this row lands at index 0.
	 */
	private void createSectionData() {
		ListViewItem item = new ListViewItem();
		item.viewType = ListViewItem.VIEW_TYPE_PINNED;
		mDataList.add(item);
	}

	/**
	 * Appends one normal row per audio, in response order. A null or empty list adds nothing.
	 */
	private void translateData(List<AudioInfo> datas) {
		if (!ListUtils.isEmpty(datas)) {
			for (AudioInfo audioInfo : datas) {
				ListViewItem item = new ListViewItem();
				item.audioInfo = audioInfo;
				item.viewType = ListViewItem.VIEW_TYPE_NORMAL;
				mDataList.add(item);
			}
		}
	}

	/**
	 * initialize mAudioList
	 */
	private void initAudioList(final boolean autoPlay) {
		if (TextUtils.isEmpty(mRadioType) || mIsRadioDownline) {
			return;
		}
		if (mRadioType.equals("0")) {
			new PlaylistDao(getActivity(), TAG).getAlbumPlaylist(Long.parseLong(mRadioId), mOrder, PAGE_SIZE, FIRST_PAGE_NUM, new JsonResultCallback() {

						@Override
						public void onResult(Object obj) {
							// The pull-to-refresh indicator is stopped on every answer, even when
							// the result is then ignored.
							mListView.onRefreshComplete();
							// The radio may have been marked offline while this request was in
							// flight; its result is then dropped.
							if (mIsRadioDownline) {
								return;
							}
							mAlbumPlaylistData = (AlbumPlaylistData) obj;
							if (mAlbumPlaylistData != null && !ListUtils.isEmpty(mAlbumPlaylistData.getDataList())) {
								mAudioList.clear();
								mAudioList.addAll(mAlbumPlaylistData.getDataList());
								mDataList.clear();
								createSectionData();
								translateData(mAlbumPlaylistData.getDataList());
								mAdapter.notifyDataSetChanged();// update list
								if (autoPlay) {
									// Autoplay passes true so that the player may fetch further
									// audios itself.
									playAll(true);
								}
							}
							// Also runs when the answer is empty, so a first load that yields
							// nothing shows the load-fail layout.
							updateLoadFailLayout();
						}

						@Override
						public void onError(int error) {
							logger.warn("loadMoreAudioList error:{}", error);
							mListView.onRefreshComplete();
							if (mIsRadioDownline) {
								return;
							}
							updateLoadFailLayout();
						}
					});
		} else if (mRadioType.equals("3")) {
			// An empty clock id asks for the first PGC page. Later pages pass a clock id taken
			// from the previous answer.
			String clockId = "";
			new PlaylistDao(getActivity(), TAG).getPGCPlaylist(Long.parseLong(mRadioId), clockId, new JsonResultCallback() {

						@Override
						public void onResult(Object obj) {
							mListView.onRefreshComplete();
							if (mIsRadioDownline) {
								return;
							}
							mPgcPlaylistData = (PGCPlaylistData) obj;
							if (mPgcPlaylistData != null && !ListUtils.isEmpty(mPgcPlaylistData.getDataList())) {
								mAudioList.clear();
								mAudioList.addAll(mPgcPlaylistData.getDataList());
								mDataList.clear();
								createSectionData();
								translateData(mPgcPlaylistData.getDataList());
								mAdapter.notifyDataSetChanged();// update list
								if (autoPlay) {
									playAll(true);
								}
							}
							updateLoadFailLayout();
						}

						@Override
						public void onError(int error) {
							mListView.onRefreshComplete();
							if (mIsRadioDownline) {
								return;
							}
							updateLoadFailLayout();
						}
					});
		}
	}

	/**
	 * Load more audio
	 */
	private void loadMoreAudioList() {
		if (TextUtils.isEmpty(mRadioType)) {
			return;
		}
		if (mRadioType.equals("0")) {
			// For example, after a first page whose getHaveNext() is 0, a scroll to the end shows
			// "no more" without sending a request.
			if (mAlbumPlaylistData == null || mAlbumPlaylistData.getHaveNext() == NO_NEXT_PAGE) {
				mListView.setFooterInfoNoMore();
				return;
			}
			new PlaylistDao(getActivity(), TAG).getAlbumPlaylist(Long.parseLong(mRadioId), mOrder, PAGE_SIZE, mAlbumPlaylistData.getNextPage(),
					new JsonResultCallback() {

						@Override
						public void onResult(Object obj) {
							// The stored data is replaced by the latest page, so the next
							// load-more and playAll read its paging fields. A null answer leaves
							// it null, and the next load-more then shows "no more".
							mAlbumPlaylistData = (AlbumPlaylistData) obj;
							if (mAlbumPlaylistData != null && !ListUtils.isEmpty(mAlbumPlaylistData.getDataList())) {
								mAudioList.addAll(mAlbumPlaylistData.getDataList());
								translateData(mAlbumPlaylistData.getDataList());
								mAdapter.notifyDataSetChanged();// update
																// list
								mListView.hideFooterInfo();
							}
						}

						@Override
						public void onError(int error) {
							logger.warn("loadMoreAudioList error:{}", error);
							mListView.setFooterInfoError();
						}
					});
		} else if (mRadioType.equals("3")) {
			if (mPgcPlaylistData == null || ListUtils.isEmpty(mPgcPlaylistData.getDataList())) {
				mListView.setFooterInfoNoMore();
				return;
			}
			String clockId = mPgcPlaylistData.getDataList().get(0).getClockId();
			new PlaylistDao(getActivity(), TAG).getPGCPlaylist(Long.parseLong(mRadioId), clockId, new JsonResultCallback() {

				@Override
				public void onResult(Object obj) {
					mPgcPlaylistData = (PGCPlaylistData) obj;
					if (mPgcPlaylistData != null && !ListUtils.isEmpty(mPgcPlaylistData.getDataList())) {
						mAudioList.addAll(mPgcPlaylistData.getDataList());
						translateData(mPgcPlaylistData.getDataList());
						mAdapter.notifyDataSetChanged();// update
														// list
						mListView.hideFooterInfo();
					}
				}

				@Override
				public void onError(int error) {
					mListView.setFooterInfoError();
				}
			});
		}
	}

	/**
	 * Fills the header from the radio info and chooses the follow button's look. A follow state
	 * already in the cache wins over the server's value; otherwise the server's value seeds the
	 * cache.
	 */
	private void bindDetailData(DataListItem mDataListItem) {
		// desc: title
		TextView tvTitle = (TextView) mContainerView.findViewById(R.id.tv_title);
		tvTitle.setText(mDataListItem.getRname());
		// desc: host
		TextView tvHost = (TextView) mDetailView.findViewById(R.id.radio_detail_header_host);
		// Uses the first host's name when the host list is non-empty; otherwise it shows the
		// default host name.
		tvHost.setText(mDataListItem.getHost() != null && mDataListItem.getHost().size() > 0 ? String.format(
				getString(R.string.radio_detail_host), mDataListItem.getHost().get(0).getName()) : getString(R.string.default_host_name));
		// desc: category
		TextView tvCategory = (TextView) mDetailView.findViewById(R.id.radio_detail_header_category);
		tvCategory.setText(mDataListItem.getTag());
		tvCategory.setBackgroundDrawable(DrawableUtil.getCornerPaintDrawable(getResources().getDimension(R.dimen.round_corner_small_radius), mRadioData.getColor()));
		// desc: description
		TextView tvDesc = (TextView) mDetailView.findViewById(R.id.radio_detail_desc);
		tvDesc.setText(mDataListItem.getRadioDesc());
		// desc: img
		String url = UrlUtil.replaceUrlSuffix("/250_250", mDataListItem.getPic());
		NetworkImageView imgView = (NetworkImageView) mDetailView.findViewById(R.id.radio_detail_header_img);
		imgView.setImageUrl(url, BitmapCache.getInstance(getActivity()).getImageLoader());
		// followed num
		mTvFollowedNum = (TextView) mDetailView.findViewById(R.id.tv_followed_num);
		// The count is reset from the server on every bind. FollowListener then changes it by one
		// per notification.
		mFollowedNum = mDataListItem.getFollowedNum();
		mTvFollowedNum.setText(String.format(getString(R.string.followed_num), mFollowedNum));
		// is followed
		boolean isFollowed;
		if (UserDataCacheManager.getInstance().isRadioFollowCached(mRadioId)) {
			isFollowed = UserDataCacheManager.getInstance().isRadioFollowed(mRadioId);
		} else {
			// For example, an uncached radio with getIsFollowed() equal to 1 is cached as followed
			// and gets the unfollow drawable.
			isFollowed = mDataListItem.getIsFollowed() == 1L ? true : false;
			UserDataCacheManager.getInstance().setRadioFollowed(mRadioId, isFollowed);
		}
		// The listener is registered on the first bind only. onDestroy removes the one held in
		// mFollowListener.
		if (mFollowListener == null) {
			mFollowListener = new FollowListener();
			UserDataCacheManager.getInstance().addOnRadioFollowChangedListener(mFollowListener);
		}
		if (isFollowed) {
			mBtnAttention.setBackgroundResource(R.drawable.btn_radio_unfollow);
		} else {
			mBtnAttention.setBackgroundResource(R.drawable.btn_radio_attention);
		}
	}

	/**
	 * The player image is registered with the animation manager only while the fragment is
	 * resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// start playing Animation
		PlayingAnimationManager.getInstance(getActivity()).addPlayerImage(mImgPlay);
	}

	@Override
	public void onPause() {
		PlayingAnimationManager.getInstance(getActivity()).removePlayerImage(mImgPlay);
		super.onPause();
	}

	/**
	 * The list becomes INVISIBLE rather than GONE, so it keeps its layout space while the
	 * load-fail layout is shown.
	 */
	private void updateLoadFailLayout() {
		if (ListUtils.isEmpty(mAudioList)) {
			mListView.setVisibility(View.INVISIBLE);
			mLoadFailLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLoadFailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders mDataList with two view types: the pinned bar, with order button and total count,
	 * and audio rows, with update time, title and download button.
	 */
	public class StickyListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		class HeaderViewHolder {
			Button btnOrder;
			TextView audioCountTextView;
		}

		class ViewHolder {
			TextView tvUpdate;
			ImageView imgListen;
			TextView tvAudioTitle;
			ImageView imgDownload;
		}

		public int getCount() {
			// Reports no rows while the radio is offline, even if mDataList still holds rows.
			return mIsRadioDownline ? 0 : mDataList.size();
		}

		/**
		 * Rows are read from mDataList, and clicks are resolved against mAudioList, so no item
		 * object is returned here.
		 */
		public AudioInfo getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (getItemViewType(position) == ListViewItem.VIEW_TYPE_PINNED) {
				HeaderViewHolder holder2 = null;
				if (convertView == null) {
					holder2 = new HeaderViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_radio_detail_bar, parent, false);
					holder2.btnOrder = (Button) convertView.findViewById(R.id.btn_order);
					holder2.audioCountTextView = (TextView) convertView.findViewById(R.id.tv_audio_count);
					convertView.setTag(holder2);
				} else {
					holder2 = (HeaderViewHolder) convertView.getTag();
				}

				// Album type: the button's drawable follows mOrder. A tap flips the order, clears
				// mAudioList and reloads the first page in the new order.
				if (mRadioType.equals("0")) {
					// order list
					if (mOrder == 1) {
						holder2.btnOrder.setBackgroundResource(R.drawable.btn_radio_order_asc);
					} else {
						holder2.btnOrder.setBackgroundResource(R.drawable.btn_radio_order_desc);
					}
					final HeaderViewHolder headerHolder = holder2;
					// The listener is set again on every bind because the bar view can be
					// recycled.
					holder2.btnOrder.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mOrder == 1) {
										mOrder = -1;
										headerHolder.btnOrder.setBackgroundResource(R.drawable.btn_radio_order_desc);
									} else {
										mOrder = 1;
										headerHolder.btnOrder.setBackgroundResource(R.drawable.btn_radio_order_asc);
									}
									// update audio list
									mAudioList.clear();
									initAudioList(false);
								}
							});
					// total number
					if (mRadioData != null) {
						// The total is shown only after the radio info has arrived.
						holder2.audioCountTextView.setText(String.format(getString(R.string.total_num), mRadioData.getCountNum()));
					}
				} else if (mRadioType.equals("3")) {
					holder2.btnOrder.setVisibility(View.GONE);
				}
			} else if (getItemViewType(position) == ListViewItem.VIEW_TYPE_NORMAL) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_radio_detail, parent, false);
					holder.tvUpdate = (TextView) convertView.findViewById(R.id.tv_update);
					holder.imgListen = (ImageView) convertView.findViewById(R.id.img_listen);
					holder.tvAudioTitle = (TextView) convertView.findViewById(R.id.tv_audio_title);
					holder.imgDownload = (ImageView) convertView.findViewById(R.id.img_download);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final AudioInfo audioInfo = mDataList.get(position).audioInfo;
				// Type "3" rows hide the update time and show only the name. Other rows get the
				// formatted order number before the name.
				if (mRadioType.equals("3")) {
	                holder.tvUpdate.setVisibility(View.GONE);
	                holder.tvAudioTitle.setText(audioInfo.getAudioName());
				} else {
				    holder.tvUpdate.setText(audioInfo.getUpdateTime());
					holder.tvUpdate.setVisibility(View.VISIBLE);
					holder.tvAudioTitle.setText(String.format(getString(R.string.order_num), audioInfo.getOrderNum()) + audioInfo.getAudioName());
				}
				// An update time equal to the update_today string gets a red rounded background,
				// white text and horizontal padding. Otherwise the background and colour are
				// reset, because the row may be recycled.
				if (audioInfo.getUpdateTime().equals(getString(R.string.update_today))) {
					holder.tvUpdate.setBackgroundDrawable(DrawableUtil.getCornerPaintDrawable(getResources().getDimension(R.dimen.round_corner_small_radius), getResources().getColor(R.color.kaola_red)));
					holder.tvUpdate.setTextColor(getResources().getColor(R.color.pure_white));
                    holder.tvUpdate.setPadding((int) getResources().getDimension(R.dimen.padding_detail_list_category), 0, (int) getResources().getDimension(R.dimen.padding_detail_list_category), 0);
				} else {
					holder.tvUpdate.setBackgroundDrawable(null);
					holder.tvUpdate.setTextColor(getResources().getColor(R.color.text_normal_grey));
				}
				// The download button is disabled when downloads are available and a task for this
				// audio id already exists. Otherwise it is enabled and its click listener is set
				// again for this audio.
				if (DownloadManager.getInstance(getActivity()).isDownloadAvailable()
						&& DownloadListManager.getInstance(getActivity()).isProgramTaskExists(String.valueOf(audioInfo.getAudioId()))) {
					holder.imgDownload.setEnabled(false);
				} else {
					holder.imgDownload.setEnabled(true);
					final ViewHolder itemHolder = holder;
					holder.imgDownload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Availability is checked again at click time. A successful add
							// disables the button in this row right away.
							if (!DownloadManager.getInstance(getActivity()).isDownloadAvailable()) {
								ToastUtil.showToast(getActivity(), R.string.offline_not_availabe_4_space_not_enough, Toast.LENGTH_SHORT);
							} else {
								ToastUtil.showToast(getActivity(), R.string.offline_added, Toast.LENGTH_SHORT);
								DownloadManager.getInstance(getActivity()).addProgramTask(DownloadItem.translate(audioInfo),null);
								itemHolder.imgDownload.setEnabled(false);
								// report statistics
								StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300006", "200003", mRadioId, audioInfo.getAudioId() + "");
							}
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * The bar row is the pinned type, so the list keeps it stuck at the top while audio rows
		 * scroll.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == ListViewItem.VIEW_TYPE_PINNED;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return mDataList.get(position).viewType;
		}
	};

	/**
	 * One adapter row. audioInfo is set only for VIEW_TYPE_NORMAL rows; the pinned row leaves it
	 * null.
	 */
	class ListViewItem {
		public static final int VIEW_TYPE_NORMAL = 0;
		public static final int VIEW_TYPE_PINNED = 1;
		int viewType;
		AudioInfo audioInfo;
	}

	/**
	 * Reacts only to changes for this fragment's radio id. Each notification moves the displayed
	 * count by exactly one and swaps the follow button's drawable.
	 */
	class FollowListener extends OnRadioFollowChangedListener {
		@Override
		void onRadioFollowChanged(String radioId, boolean isFollowed) {
			if (!TextUtils.isEmpty(radioId) && radioId.equals(String.valueOf(mRadioId))) {
				if (isFollowed) {
					mTvFollowedNum.setText(String.format(getString(R.string.followed_num), ++mFollowedNum));
					mBtnAttention.setBackgroundResource(R.drawable.btn_radio_unfollow);
				} else {
					mTvFollowedNum.setText(String.format(getString(R.string.followed_num), --mFollowedNum));
					mBtnAttention.setBackgroundResource(R.drawable.btn_radio_attention);
				}
			}
		}
	}
}
