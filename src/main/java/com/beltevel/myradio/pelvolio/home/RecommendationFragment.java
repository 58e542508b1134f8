/*
 * Shows recommended radio items in a pull-to-refresh list whose section headers stay pinned at the
 * top while scrolling. requestData fetches the data, and fillData flattens each recommendation
 * group into one header row followed by its item rows in the shared mDataList. StickyListAdapter
 * renders that list, and every load result passes through notifyDataSetChanged, which switches
 * between the list and a tap-to-retry failure layout depending on whether mDataList is empty. Item
 * clicks open a detail fragment, and a delayed check may show a user guide once data exists.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.RecommendDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.RecommendData;
import com.beltevel.myradio.pelvolio.dao.model.RecommendItem;
import com.beltevel.myradio.pelvolio.util.FragmentUtils;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.UserGuideSetting;
import com.beltevel.myradio.pelvolio.widget.PlayingAnimationView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class RecommendationFragment extends Fragment {
	private static final String TAG = RecommendationFragment.class.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(RecommendationFragment.class);

	/**
	 * Created once in onCreate and handed to every normal row so the rows share one
	 * playing-animation view.
	 */
	private PlayingAnimationView mPlayingAnimationView;

	private View mView;
	private ImageView mPlayerImg;
	private LinearLayout mLoadFailLayout;
	private PullToRefreshPinnedSectionListView mStickyListView;
	private StickyListAdapter mStickyListAdapter;
	/**
	 * Last successful response; the header rows only set their title once this is non-null.
	 */
	private RecommendData mRecommendData;

	/******************** 数据源 **********************/
	private List<ListViewItem> mDataList = new ArrayList<ListViewItem>();
	/******************** 数据源 **********************/

	private static final int HEADER_COUNT = 1;
	/**
	 * Must match the two ListViewItem types, 0 and 1, because getItemViewType must return a value
	 * below this count.
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	private Handler mHandler = new Handler();

	/**
	 * A pull gesture triggers a full reload through requestData.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			logger.info("onPullToRefresh");
			requestData();
		}

		@Override
		public void onLoadMore() {
			logger.info("onLoadMore");
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataListItem data = null;
			// Positions from the list count one leading header row, so the offset is removed to
			// index mDataList; for example, a click at position 2 reads mDataList[1].
			position = position - HEADER_COUNT;
			if (position >= 0 && position < mDataList.size()) {
				data = mDataList.get(position).dataListItem;
			}

			// Section rows carry no dataListItem, so clicking a header leaves data null and opens
			// nothing.
			if (data != null) {
				Bundle args = new Bundle();
				args.putString("KEY_RADIO_ID", String.valueOf(data.getRid()));
				args.putString("KEY_RESOURCE_TYPE", data.getRtype());
				FragmentUtils.createFragment(getActivity(), DetailFragment.TAG, args);
			}

		}

	};

	/**
	 * The "14,15" ids match the two label ids that fillData expands into rows.
	 */
	public void requestData() {
		String id = "14,15";
		// Pending requests tagged with TAG are cancelled first, so an older response cannot
		// overwrite a newer refresh.
		VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
		final RecommendDao dao = new RecommendDao(getActivity(), TAG);
		dao.getRecommendData(id, new JsonResultCallback() {
			@Override
			public void onResult(Object obj) {
				logger.info("request data: " + obj);
				// The refresh spinner is stopped on both success and error so the pull gesture can
				// be used again.
				mStickyListView.onRefreshComplete();

				mRecommendData = (RecommendData) obj;
				fillData(mRecommendData);
				notifyDataSetChanged();

				checkToShowUserGuide();
			}

			@Override
			public void onError(int type) {
				logger.error("request data error: " + type);
				mStickyListView.onRefreshComplete();
				// Existing rows are kept on error, so the failure layout appears only if nothing
				// was loaded before.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * The old rows are cleared only when the new group list is non-empty, so a null or empty
	 * response leaves the previous list on screen.
	 */
	private void fillData(RecommendData data) {
		if (data != null) {
			List<RecommendItem> recommendItemList = data.getDataList();
			if (!ListUtils.isEmpty(recommendItemList)) {
				mDataList.clear();

				for (int i = 0; i < recommendItemList.size(); i++) {
					List<DataListItem> dataList = recommendItemList.get(i).getDataList();
					// Every group gets a header row, but only groups labelled 14 or 15 get item
					// rows; a group with any other label shows as an empty header.
					createSectionData(recommendItemList.get(i));
					if (recommendItemList.get(i).getLabelId() == 14) {
						translateData(dataList);
					}
					else if (recommendItemList.get(i).getLabelId() == 15) {
						translateData(dataList);
					}
				}
			}
		}
	}

	private void createSectionData(RecommendItem recommendItem) {
		ListViewItem data = new ListViewItem();
		data.recommendItem = recommendItem;
		data.viewType = ListViewItem.VIEW_TYPE_PINNED;
		mDataList.add(data);
	}

	private void translateData(List<DataListItem> dataList) {
		for (DataListItem item : dataList) {
			ListViewItem data = new ListViewItem();
			data.dataListItem = item;
			data.viewType = ListViewItem.VIEW_TYPE_NORMAL;
			mDataList.add(data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlayingAnimationView = new PlayingAnimationView(getActivity());
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view re-creations, so the listeners are wired and the
		// first request is made only once per fragment instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_recommendation, null);

			mPlayerImg = (ImageView) mView.findViewById(R.id.img_player);
			mPlayerImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((IPlayerFragmentControll) getActivity()).showPlayerFragment();
				}
			});

			mLoadFailLayout = (LinearLayout) mView.findViewById(R.id.layout_load_fail);
			mLoadFailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the failure layout retries the same request.
					requestData();
				}
			});

			mStickyListView = (PullToRefreshPinnedSectionListView) mView.findViewById(R.id.list);
			mStickyListView.getRefreshableView().setDivider(null);

			mStickyListAdapter = new StickyListAdapter(getActivity());
			mStickyListView.setAdapter(mStickyListAdapter);
			mStickyListView.setOnScrollListener(mOnScrollListener);
			mStickyListView.setOnItemClickListener(mOnItemClickListener);
			mStickyListView.setOnRefreshListener(mOnRefreshListener);
			mStickyListView.setShadowVisible(false);

			requestData();
		}

		return mView;
	}

	/**
	 * Visibility is updated before the adapter is notified, so an empty result shows the retry
	 * layout instead of a blank list.
	 */
	private void notifyDataSetChanged() {
		updateLoadFailLayout();
		if (mStickyListAdapter != null) {
			mStickyListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list state is refreshed on every return to the screen, not only after a load.
		notifyDataSetChanged();
		checkToShowUserGuide();
		// The player image is registered on resume and removed on pause, so the animation manager
		// holds it only while the fragment is in the foreground.
		PlayingAnimationManager.getInstance(getActivity()).addPlayerImage(mPlayerImg);
	}

	@Override
	public void onPause() {
		PlayingAnimationManager.getInstance(getActivity()).removePlayerImage(mPlayerImg);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mStickyListView = null;
		// Cancels any request still tagged with TAG so its callback does not arrive after
		// destruction.
		VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
	}

	/**
	 * The last row always gets a divider. Otherwise a divider is hidden only on an item row
	 * directly followed by a header. For example, in [header A, a1, a2, header B, b1], a2 has none
	 * while a1 and b1 have one.
	 */
	private boolean isDividerShouldDisplay(int position) {
		if (position >= mDataList.size() - 1) {
			return true;
		}
		return !(mDataList.get(position).viewType == ListViewItem.VIEW_TYPE_NORMAL
				&& mDataList.get(position + 1).viewType == ListViewItem.VIEW_TYPE_PINNED);
	}

	/**
	 * Row views are produced from mDataList, and pinned rows are those with VIEW_TYPE_PINNED.
	 */
	class StickyListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		class HeaderViewHolder {
			TextView radioCatagoryTitleTv;
		}

		private LayoutInflater mInflater;

		public StickyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return mDataList.get(position).viewType;
		}

		@Override
		public int getCount() {
			return mDataList.size();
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

			if (getItemViewType(position) == ListViewItem.VIEW_TYPE_NORMAL) {
				// Item rows are built by RadioItemView, which is given the recycled convertView
				// and decides the divider through isDividerShouldDisplay.
				RadioItemView ri = new RadioItemView(getActivity(), convertView, mDataList.get(position).dataListItem,
						"200005", mPlayerImg, mPlayingAnimationView,
						isDividerShouldDisplay(position));
				convertView = ri.getView();
			} else if (getItemViewType(position) == ListViewItem.VIEW_TYPE_PINNED) {
				HeaderViewHolder holder;

				// Header rows reuse the view holder stored in the tag, so findViewById runs only
				// when a view is first inflated.
				if (convertView == null) {
					holder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.item_radio_catagory_label, parent, false);
					holder.radioCatagoryTitleTv = (TextView) convertView.findViewById(R.id.tv_radio_catagory_title);
					convertView.setTag(holder);
				} else {
					holder = (HeaderViewHolder) convertView.getTag();
				}
				updateHeaderViewHoder(holder, position);
			}

			return convertView;
		}

		private void updateHeaderViewHoder(HeaderViewHolder holder, int position) {
			if (mRecommendData != null) {
				holder.radioCatagoryTitleTv.setText(mDataList.get(position).recommendItem.getLabelName());
			}
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == ListViewItem.VIEW_TYPE_PINNED;
		}
	}

	/**
	 * One flattened list entry: a header holds recommendItem, an item row holds dataListItem, and
	 * the other field stays null.
	 */
	class ListViewItem {
		public static final int VIEW_TYPE_NORMAL = 0;
		public static final int VIEW_TYPE_PINNED = 1;

		int viewType;
		RecommendItem recommendItem;
		DataListItem dataListItem;
	}

	private void updateLoadFailLayout() {
		// An empty list hides the list and shows the retry layout; any rows reverse this.
		if (ListUtils.isEmpty(mDataList)) {
			mStickyListView.setVisibility(View.INVISIBLE);
			mLoadFailLayout.setVisibility(View.VISIBLE);
		} else {
			mStickyListView.setVisibility(View.VISIBLE);
			mLoadFailLayout.setVisibility(View.GONE);
		}
	}

	private void checkToShowUserGuide() {
		// Runs 200 ms later. The guide is shown only if the fragment is still attached, the first
		// group of HomeActivity is showing and data has loaded. The activity must also implement
		// IUserGuideControl.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && ((HomeActivity) getActivity()).getShowingGroupIndex() == 0) {
					if (!ListUtils.isEmpty(mDataList)) {
						((IUserGuideControl) getActivity())
								.showUserGuide(UserGuideSetting.GuidePageType.TYPE_RECOMMENDATION);
					}
				}
			}
		}, 200);
	}
}
