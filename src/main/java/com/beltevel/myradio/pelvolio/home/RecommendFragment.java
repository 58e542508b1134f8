/*
 * Shows a pinned-section list of recommended radio entries, fetched in one request for labels 14
 * and 15, with pull-to-refresh and a retry panel when nothing is loaded. Each response is
 * flattened into `items`, a single list of header and radio rows. `RecommendAdapter` renders that
 * list, and `updateEmptyState` picks between the list and the failure panel. Tapping a radio row
 * opens the detail fragment. After each load and on resume, a delayed check may ask the activity
 * to show the recommendation user guide. The player button is registered with the shared animator
 * on resume and removed on pause.
 */
package com.beltevel.myradio.pelvolio.home;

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
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.UserGuideSetting;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecommendFragment extends Fragment {
    private static final String TAG = RecommendFragment.class.getSimpleName();
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendFragment.class);



    private View rootView;
    private LinearLayout loadFailLayout;
    private ImageView playerImage;
    private FlyAnimationHelper loadingView;
    /**
     * Main-thread handler used only to delay the user-guide check.
     */
    private Handler handler = new Handler();
    private PullToRefreshPinnedSectionListView listView;

    /**
     * Flattened rows the adapter reads by position: each section header is followed by that
     * section's radio rows.
     */
    private List<ListEntry> items = new ArrayList<ListEntry>();
    private RecommendAdapter adapter;
    /**
     * Last response received; `bindSection` only writes titles once this is set.
     */
    private RecommendData recommendData;

    /**
     * Cancels any request still tagged with `TAG` before starting a new one, so a retry or
     * pull-to-refresh does not leave two responses racing to fill `items`.
     */
    public void loadData() {
        String idList = "14,15";
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
        RecommendDao recommendDao = new RecommendDao(getActivity(), TAG);
        recommendDao.getRecommendData(idList, new JsonResultCallback() {
            @Override
            public void onResult(Object obj) {
                // The success path stops the refresh spinner, rebuilds `items`, updates visibility
                // and the adapter, then schedules the guide check, in that order, so the check
                // sees the new rows.
                LOGGER.info("request data: " + obj);
                listView.onRefreshComplete();
                recommendData = (RecommendData) obj;
                populateItems(recommendData);
                refreshUi();
                checkUserGuide();
            }

            @Override
            public void onError(int errAction) {
                // The list and the fail layout keep whatever state they already had.
                LOGGER.error("request data error: " + errAction);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 解析推荐数据
     *
     * @param recommendData
     */
    private void populateItems(RecommendData recommendData) {
        // Null data or an empty section list leaves `items` untouched, so the rows from an earlier
        // load stay on screen. The list is only cleared once there is something to replace it
        // with.
        if (recommendData != null) {
            List<RecommendItem> recommendItems = recommendData.getDataList();
            if (!ListUtils.isEmpty(recommendItems)) {
                items.clear();
                for (int i = 0; i < recommendItems.size(); i++) {
                    List<DataListItem> dataListItems = recommendItems.get(i).getDataList();
                    // Every section gets a header row. Only labels 14 and 15 also get their radio
                    // rows, so a section with any other label shows as a header with nothing under
                    // it.
                    addSectionHeader(recommendItems.get(i));
                    if (recommendItems.get(i).getLabelId() == 14) {
                        addRadioItems(dataListItems);
                    } else if (recommendItems.get(i).getLabelId() == 15) {
                        addRadioItems(dataListItems);
                    }
                }
            }
        }
    }

    /**
     * adapter数据
     */
    class ListEntry {
        RecommendItem section;
        DataListItem radioItem;
        int viewType;
    }

    private void addSectionHeader(RecommendItem recommendItem) {
        ListEntry listItem = new ListEntry();
        listItem.section = recommendItem;
        listItem.viewType = 1;
        items.add(listItem);
    }

    private void addRadioItems(List<DataListItem> dataListItems) {
        for (DataListItem recommendItem : dataListItems) {
            ListEntry listItem = new ListEntry();
            listItem.radioItem = recommendItem;
            listItem.viewType = 0;
            items.add(listItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new FlyAnimationHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so setup and the first `loadData` run once per
        // fragment instance; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommendation, null);
            playerImage = (ImageView) rootView.findViewById(R.id.img_player);
            playerImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((LoadStateListener) getActivity()).onLoadStart();
                }
            });
            loadFailLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_fail);
            loadFailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the failure panel retries the same request.
                    loadData();
                }
            });
            listView = (PullToRefreshPinnedSectionListView) rootView.findViewById(R.id.list);
            ((ListView) listView.getRefreshableView()).setDivider(null);
            adapter = new RecommendAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(scrollListener);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnRefreshListener(refreshListener);
            listView.setShadowVisible(false);
            loadData();
        }
        return rootView;
    }

    /**
     * Visibility must be set from `items` before the adapter is told to redraw.
     */
    private void refreshUi() {
        updateEmptyState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the request has usually not answered yet, so `items` is empty and
        // the failure panel shows until the result arrives.
        refreshUi();

        checkUserGuide();

        // Paired with the removal in `onPause`, so the animator only holds the button while this
        // fragment is resumed.
        PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerImage);
    }

    @Override
    public void onPause() {
        PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerImage);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list reference and cancels any request still in flight under `TAG`.
        listView = null;
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
    }

    class RecommendAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater inflater;

        public RecommendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }



        @Override
        public int getItemViewType(int position) {
            // Row types come straight from `ListEntry.viewType`. They must stay within 0 and 1 to
            // match `getViewTypeCount`.
            return items.get(position).viewType;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Header rows stick to the top while their section scrolls.
            return viewType == 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // Radio rows are built by `RadioItemView` from the recycled view, passing
                // `isLastInSection` so the last row of each section can be drawn differently.
                RadioItemView itemView = new RadioItemView(getActivity(), view, items.get(position).radioItem, "200005", playerImage, loadingView, isLastInSection(position));
                view = itemView.getItemView();
            } else if (getItemViewType(position) == 1) {
                // Header rows reuse the recycled view's holder. The list only recycles a view into
                // a row of the same type, so the tag is a `CategoryViewHolder`.
                CategoryViewHolder holder = null;
                if (view == null) {
                    holder = new CategoryViewHolder();
                    view = inflater.inflate(R.layout.item_radio_catagory_label, parent, false);
                    holder.titleView = (TextView) view.findViewById(R.id.tv_radio_catagory_title);
                    view.setTag(holder);
                } else {
                    holder = (CategoryViewHolder) view.getTag();
                }
                bindSection(holder, position);
            }
            return view;
        }

        private void bindSection(CategoryViewHolder holder, int position) {
            if (recommendData != null) {
                holder.titleView.setText(items.get(position).section.getLabelName());
            }
        }


        class CategoryViewHolder {
            TextView titleView;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position runs one ahead of `items`, so `index` subtracts one. For example,
            // position 1 maps to `items[0]`, a section header whose `radioItem` is null, so the
            // tap does nothing.
            int index = position - 1;
            DataListItem item = null;
            if (index >= 0 && index < items.size()) {
                item = items.get(index).radioItem;
            }
            if (item != null) {
                Bundle args = new Bundle();
                // The detail fragment receives the radio id as a string together with its resource
                // type.
                args.putString("KEY_RADIO_ID", String.valueOf(item.getRid()));
                args.putString("KEY_RESOURCE_TYPE", item.getRtype());
                FragmentNavigator.replaceFragment(getActivity(), RadioDetailFragment.TAG, args);
            }
        }
    };

    /**
     * True for the final row, for any header row, or when the next row is a header. For example,
     * with rows H, R, R, H, R, positions 2 and 4 are last, and position 1 is not.
     */
    private boolean isLastInSection(int position) {
        if (position >= items.size() - 1) {
            return true;
        }
        if (items.get(position).viewType != 0 || items.get(position + 1).viewType == 1) {
            return true;
        }
        return false;
    }

    /**
     * listview刷新
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            LOGGER.info("onPullToRefresh");
            // Pulling down reloads the same two labels. `onLoadMore` only logs, so there is no
            // paging.
            loadData();
        }

        @Override
        public void onLoadMore() {
            LOGGER.info("onLoadMore");
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * An empty `items` hides the list and shows the retry panel. The list uses `INVISIBLE`, so it
     * keeps its layout space, while the panel uses `GONE`.
     */
    private void updateEmptyState() {
        if (ListUtils.isEmpty(items)) {
            listView.setVisibility(View.INVISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    private void checkUserGuide() {
        // Runs 200 ms later and only if the fragment is still attached, the home page index is 0
        // and there are rows. It assumes the activity is both a `HomeActivity` and a
        // `GuidePageListener`.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查是否需要显示用户引导
                if (getActivity() != null && ((HomeActivity) getActivity()).getHomePageIndex() == 0 && !ListUtils.isEmpty(items)) {
                    ((GuidePageListener) getActivity()).onGuidePageChanged(UserGuideSetting.GuidePageType.TYPE_RECOMMENDATION);
                }
            }
        }, 200);
    }


}
