/*
 * Builds a home screen: a pull-to-refresh list with pinned section headers, whose two header rows
 * are an endlessly looping banner pager and a category grid, followed by a feed built from
 * recommendation data. Two requests tagged with TAG, one for recommendations and one for
 * categories, fill shared lists (banners, subBannerItems, feedItems, categories). Their callbacks
 * then refresh the adapters, switch between the list and a load-failure layer, and end the refresh
 * once both loaded flags are true. A Handler message posted every 4000 ms turns the banner pages.
 * Touching the pager, scrolling the list or pausing the fragment holds that turning. Clicks go
 * through openItem or FragmentNavigator to a detail, category or web screen, or start audio
 * playback.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.CategoryDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.RecommendDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.CategoryData;
import com.beltevel.myradio.pelvolio.dao.model.CategoryItem;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.RecommendData;
import com.beltevel.myradio.pelvolio.dao.model.RecommendItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.DrawableFactory;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.widget.ExpandGridView;
import com.beltevel.myradio.pelvolio.widget.FixedSpeedScroller;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;
import com.beltevel.myradio.pelvolio.widget.RoundedNetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Views are built once and kept in rootView. Callbacks, listeners and adapters all read and write
 * the same list fields, so those fields are replaced or cleared only on the main thread, where the
 * callbacks and the Handler run.
 */
public class HomeFragment extends Fragment {
    /**
     * Used both to tag every request and to cancel them as a group through VolleyManager, so a
     * reload or destroy drops any answer still pending.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    private static final Logger LOG = LoggerFactory.getLogger(HomeFragment.class);

    private View rootView;

    /** 搜索按钮 */
    private TextView searchButton;
    /** 正在播放 */
    private ImageView playerButton;

    /** 分类列表视图 */
    private ExpandGridView categoryGrid;
    /** 加载失败提示层 */
    private LinearLayout loadFailLayout;

    // 用于显示 banner
    /** 用于wrap ViewPager 进 Header 里面添加到listview */
    private View bannerHeader;
    /** 放置 指示器的布局 */
    private LinearLayout indicatorLayout;
    /** 广告视图 */
    private ViewPager bannerPager;
    /** 广告title */
    private TextView bannerTitle;

    private PullToRefreshPinnedSectionListView listView;
    /**
     * Adapter for the feed rows that come after the two header views; it reads feedItems directly.
     */
    private FeedAdapter adapter;

    /**
     * Last recommendation response, kept after buildFeed has copied its items into the feed and
     * banner lists.
     */
    private RecommendData recommendData;
    private FlyAnimationHelper loadingDialog;

    /** banner的数据列表 */
    private List<DataListItem> banners = new ArrayList<DataListItem>();
    private List<CategoryItem> categories = new ArrayList<CategoryItem>();

    /**
     * Items of the sub-banner section, in order; the first and second feed the two sub-banner
     * images by index.
     */
    private List<DataListItem> subBannerItems = new ArrayList<DataListItem>();

    /** 是否正在滚动ListView */
    private boolean scrolling = false;

    /** 是否加载完成 推荐列表 */
    private boolean recommendLoaded = false;
    /** 是否加载完成 分类列表 */
    private boolean categoryLoaded = false;

    /**
     * Flat list behind FeedAdapter: a section header row (type 0) comes before each section's item
     * rows (type 1) or its single sub-banner row (type 2).
     */
    private List<FeedItem> feedItems = new ArrayList<HomeFragment.FeedItem>();

    /**
     * Pull-to-refresh drops pending tagged requests first, so an older response cannot land after
     * the new ones start, then reloads both data sets.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            LOG.info("onPullToRefresh");
            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
            loadRecommend();
            loadCategories();
        }

        // Paging is not used here; load-more only logs.
        @Override
        public void onLoadMore() {
            LOG.info("onLoadMore");
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The host activity must implement LoadStateListener, or the cast throws
            // ClassCastException.
            if (v.getId() == playerButton.getId()) {
                ((LoadStateListener) getActivity()).onLoadStart();
            } else if (v.getId() == searchButton.getId()) {
                openSearch();
            }
        }
    };

    /**
     * Grid adapter over the categories field; because it reads the field on each call, a new list
     * assigned in loadCategories is seen after setAdapter is called again.
     */
    private BaseAdapter categoryAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        // A fresh view is inflated for every position and convertView is not reused; each cell's
        // background is a rounded shape tinted with the category's colour.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_expand_grid_view, null);

            CategoryItem category = categories.get(position);

            LinearLayout categoryLayout = (LinearLayout) view.findViewById(R.id.layout_category);
            float cornerRadius = getActivity().getResources().getDimension(R.dimen.category_round_corner_radius);

            // The corner radius comes from a dimension resource, so it is in pixels for the
            // current screen density.
            PaintDrawable drawable = DrawableFactory.createRoundedDrawable(cornerRadius, category.getRgb());
            categoryLayout.setBackgroundDrawable(drawable);

            TextView categoryText = (TextView) view.findViewById(R.id.text_category);
            categoryText.setText(category.getCategoryName());
            return view;
        }

    };

    /**
     * Records only whether the user is dragging the list; the banner Handler reads the flag to
     * hold auto-switching during a drag.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                scrolling = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;

            // A fling leaves scrolling as it was, so after a drag it stays true until the list
            // goes idle.
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Passes the category's id, name and has-sub flag to the category screen under fixed bundle
     * keys that the receiving fragment must read.
     */
    private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The item comes from the grid's adapter, which is categoryAdapter, so it is a
            // CategoryItem.
            CategoryItem category = (CategoryItem) arg0.getAdapter().getItem(arg2);
            if (category != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FIRST_CATEGORY_ID", category.getCategoryId());
                bundle.putString("KEY_FIRST_CATEGORY_NAME", category.getCategoryName());
                bundle.putInt("KEY_HAS_SUB", category.getHasSub());
                FragmentNavigator.replaceFragment(getActivity(), CategoryFragment.TAG, bundle);
            }

        }
    };

    /**
     * Opens the detail screen for a feed item row.
     */
    private AdapterView.OnItemClickListener feedClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The click position is shifted down by three before indexing feedItems. A
                // position below three, or a section or sub-banner row whose item is null, throws;
                // the catch only logs it, so nothing opens.
                DataListItem dataListItem = feedItems.get(position - 3).item;
                Bundle bundle = new Bundle();
                bundle.putString("KEY_RADIO_ID", String.valueOf(dataListItem.getRid()));
                bundle.putString("KEY_RESOURCE_TYPE", dataListItem.getRtype());
                FragmentNavigator.replaceFragment(getActivity(), RadioDetailFragment.TAG, bundle);

            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("mOnStickyListItemClickListener error");
            }
        }
    };

    // ==============banner 部分=============================

    private View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {

        // A finger down removes the pending turn message, and lifting or cancelling posts a new
        // one, so the banner never turns under the user's finger.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // cancel auto play
                stopBannerAutoSwitch();
            }

            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // restart auto play
                startBannerAutoSwitch();
            }

            // Returning false leaves the event to the ViewPager, so swiping still works.
            return false;
        }
    };

    /**
     * Keeps the indicator dots and title in step with the selected page, mapping the endless page
     * index onto banners with modulo.
     */
    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        // Raw pager index of the previous selection; -1 before the first call, so the first
        // deselect lookup gets no child view.
        private int lastPosition = -1;

        @Override
        public void onPageSelected(int pos) {
            if (banners.size() > 0) {
                // Example with 3 banners: page 7 maps to dot 1, because 7 % 3 = 1.
                View view = indicatorLayout.getChildAt(pos % banners.size());
                if (view != null) {
                    view.setSelected(true);
                }

                // The old dot is cleared only when it differs from the new one. For example,
                // moving from page 4 to page 7 with 3 banners lands on dot 1 both times, so the
                // dot just selected stays on.
                view = indicatorLayout.getChildAt(lastPosition % banners.size());
                if (view != null && lastPosition % banners.size() != pos % banners.size()) {
                    view.setSelected(false);
                }
            }

            // Stored as the raw index, not the modulo, so the next call can compute its dot the
            // same way.
            lastPosition = pos;
            bannerTitle.setText(bannerPagerAdapter.getPageTitle(pos));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    /**
     * banner 自动轮播
     */
    private Handler bannerHandler = new Handler() {
        // Message 1000 is the only one handled; each turn posts the next one, which keeps the
        // cycle going until stopBannerAutoSwitch removes it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                if (bannerPager != null) {
                    // While the list is being dragged, the turn is put off by another 4000 ms
                    // instead of being dropped.
                    if (scrolling) {
                        bannerHandler.sendEmptyMessageDelayed(1000, 4000);
                    } else {
                        LOG.info("banner switch page");
                        // The count is Integer.MAX_VALUE, so the wrap to 0 is reached only at the
                        // very end of that range.
                        int pos = bannerPager.getCurrentItem() + 1;
                        bannerPager.setCurrentItem(pos >= bannerPagerAdapter.getCount() ? 0 : pos, true);
                        // The message being handled is no longer queued, so this call does post
                        // the next turn.
                        startBannerAutoSwitch();
                    }
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Serves one image page per index over a practically endless range; each index maps onto
     * banners with modulo, so swiping keeps cycling through them.
     */
    private PagerAdapter bannerPagerAdapter = new PagerAdapter() {

        @Override
        public CharSequence getPageTitle(int i) {
            return getPageTitleText(i);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // A huge count lets the pager keep moving forward; every per-page lookup takes pos %
            // banners.size().
            return Integer.MAX_VALUE; /* banner size, banner无限循环 */
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every live page on
            // notifyDataSetChanged, so new banner data shows at once.
            return POSITION_NONE;
        }

        // After the pages are refreshed, the indicator row is rebuilt with one dot per banner, and
        // auto-switching is started.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Old dots are removed first, so repeated reloads do not add to the row.
            indicatorLayout.removeAllViews();
            int count = banners.size();
            // 每个 banner 添加一个指示点
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (int i = 0; i < count; i++) {
                View v = inflater.inflate(R.layout.view_dot, null);
                indicatorLayout.addView(v);
            }
            // The timer is posted only if none is queued, so calling this on each reload does not
            // speed up the turning.
            startBannerAutoSwitch();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Each page is a new image view. The default drawable shows while the image loads,
            // when it fails, and when there are no banners.
            RoundedNetworkImageView view = new RoundedNetworkImageView(getActivity());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            view.setMaskMode(1);
            view.setDefaultImageResId(R.drawable.bg_banner_default);
            view.setErrorImageResId(R.drawable.bg_banner_default);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            try {
                // With an empty banner list, the modulo divides by zero. The catch below handles
                // it, and the page keeps the default image and no tag.
                String picUrl = banners.get(pos % banners.size()).getPic();

                view.setImageUrl(picUrl, BitmapCache.getInstance(getActivity()).getImageLoader());

                view.setTag(banners.get(pos % banners.size()));
            } catch (Throwable e) {
                LOG.warn("Banner, instantiateItem error: {}", e);
            }

            // The click listener reads the banner from the view's tag; a page without a tag passes
            // null to openItem, which then does nothing.
            view.setOnClickListener(bannerClickListener);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            container.removeView((View) object);
        }

        // Returns an empty string while there are no banners; otherwise returns the tag text of
        // the banner at pos modulo the list size.
        public String getPageTitleText(int pos) {
            String title = "";
            if (banners.size() > 0) {
                title = banners.get(pos % banners.size()).getTag();
            }
            return title;
        };
    };

    /**
     * Any exception while opening a banner is logged, so a bad item does not crash the click.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag was set in instantiateItem to the page's DataListItem.
                DataListItem bannerData = (DataListItem) v.getTag();
                openItem(bannerData);
            } catch (Exception e) {
                LOG.warn("banner click error: {}", e);
            }
        }
    };

    /**
     * Picks the first or second sub-banner item by which image was clicked. An index past the
     * list's end yields null, so nothing opens.
     */
    private View.OnClickListener subBannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DataListItem bannerData = null;
            // Both image ids belong to the item_subbanner row built in FeedAdapter.getView.
            switch (v.getId()) {
            case R.id.img_raido_pic1:
                bannerData = subBannerItems.isEmpty() ? null : subBannerItems.get(0);
                break;

            case R.id.img_raido_pic2:
                bannerData = subBannerItems.size() < 2 ? null : subBannerItems.get(1);
                break;

            default:
                break;
            }

            if (bannerData != null) {
                openItem(bannerData);
            }

        }
    };

    /**
     * 数据加载完成 listener
     */
    JsonResultCallback dataLoadComleted = new JsonResultCallback() {

        // Handles the recommendation response: it marks the request done, rebuilds the feed and
        // banner lists, updates the empty state, and refreshes the banner pager and the list.
        @Override
        public void onResult(Object obj) {
            LOG.info("request data : {} ", obj);
            // The flag is set before finishRefreshIfLoaded, so the refresh spinner can stop as
            // soon as the other request has also finished.
            recommendLoaded = true;
            finishRefreshIfLoaded();

            // The cast assumes the DAO delivers a RecommendData; buildFeed then tolerates a null
            // object or an empty list.
            recommendData = (RecommendData) obj;

            buildFeed(recommendData);

            updateEmptyState();

            // Rebuilds the pages and dots from the new banners and restarts the timer.
            bannerPagerAdapter.notifyDataSetChanged();
            // The pager selects no page by itself at first: show the current banner's title and dot.
            bannerPageListener.onPageSelected(bannerPager.getCurrentItem());
            adapter.notifyDataSetChanged();
        }

        // A failure marks both requests as done and cancels every tagged request, so the refresh
        // always ends. The fail layer shows unless both lists still hold earlier data.
        @Override
        public void onError(int error) {
            LOG.debug("request data error {}", error);

            // The category flag is set too, since cancelRequests stops the category request as
            // well and its callback might never set the flag.
            categoryLoaded = true;
            recommendLoaded = true;
            cancelRequests();

            updateEmptyState();
            finishRefreshIfLoaded();
        }
    };

    /**
     * Resets the recommend flag so the refresh waits for this response before ending.
     */
    public void loadRecommend() {
        recommendLoaded = false;

        // These are the label ids that buildFeed checks for; a section with any other id is
        // skipped.
        String idList = "100,12,103,13";
        new RecommendDao(getActivity(), TAG).getRecommendData(idList, dataLoadComleted);
    }

    /**
     * 加载分类数据
     */
    public void loadCategories() {
        // Resets the category flag so the refresh waits for this response too.
        categoryLoaded = false;

        new CategoryDao(getActivity(), TAG).getCategoryList("0", new JsonResultCallback() {

            @Override
            public void onResult(Object obj) {
                LOG.info("getCategoryList : {}", obj);

                categoryLoaded = true;
                finishRefreshIfLoaded();

                // The response list replaces the field rather than being copied into it; a null
                // list becomes an empty one, so adapters never see null.
                categories = ((CategoryData) obj).getDataList();
                if (categories == null) {
                    categories = new ArrayList<CategoryItem>();
                }
                // With an empty result, the grid and empty state are left as they were. Setting
                // the adapter again makes the grid show the replaced list.
                if (categories.size() != 0) {
                    updateEmptyState();
                    categoryGrid.setAdapter(categoryAdapter);
                }
            }

            // Same failure path as the recommendation request: both flags are set, all tagged
            // requests are cancelled and the refresh ends.
            @Override
            public void onError(int error) {
                LOG.warn("getCategoryList error: {}", error);
                categoryLoaded = true;
                recommendLoaded = true;
                cancelRequests();

                updateEmptyState();
                finishRefreshIfLoaded();
            }
        });
    }

    /**
     * 更新空数据视图
     */
    private void updateEmptyState() {
        // The list shows only when both categories and the feed have content; one empty list is
        // enough to show the fail layer that reloads on tap.
        if (!ListUtils.isEmpty(categories) && !ListUtils.isEmpty(feedItems)) {
            listView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the recommendation sections into flat feed rows and banner lists, routing each section
     * by its label id. The old lists are cleared only when the new response has sections, so an
     * empty response keeps the previous content.
     */
    private void buildFeed(RecommendData recommendData) {
        if (recommendData != null) {
            List<RecommendItem> dataList = recommendData.getDataList();
            // Sections keep their response order; label 100 adds no feed row, since it only fills
            // the banner pager.
            if (!ListUtils.isEmpty(dataList)) {
                feedItems.clear();
                banners.clear();
                subBannerItems.clear();
                // Example for sections with labels 12 (2 items), 103 (2 items) and 13 (1 item):
                // the rows are header, item, item, header, sub-banner, header, item. That makes 7
                // feedItems.
                for (int i = 0; i < dataList.size(); i++) {
                    List<DataListItem> itemList = dataList.get(i).getDataList();
                    if (dataList.get(i).getLabelId() == 100) {
                        banners.addAll(itemList);
                    } else if (dataList.get(i).getLabelId() == 12) {
                        addSectionHeader(dataList.get(i), false);
                        addListItems(itemList, 1);
                    } else if (dataList.get(i).getLabelId() == 103) {
                        addSectionHeader(dataList.get(i), true);
                        // One row holds the whole sub-banner list; the section header before it is
                        // marked so its title stays hidden.
                        FeedItem listItem = new FeedItem();
                        listItem.subItems = itemList;
                        listItem.viewType = 2;
                        feedItems.add(listItem);
                        subBannerItems.addAll(itemList);
                    } else if (dataList.get(i).getLabelId() == 13) {
                        addSectionHeader(dataList.get(i), false);
                        addListItems(itemList, 1);
                    }
                }
            }
        }
    }

    /**
     * Section rows are view type 0, which FeedAdapter pins, and the flag tells getView whether to
     * hide the title.
     */
    private void addSectionHeader(RecommendItem recommendItem, boolean isSubBannerSection) {
        FeedItem sectionItem = new FeedItem();
        sectionItem.section = recommendItem;
        sectionItem.viewType = 0;
        sectionItem.isSubBannerSection = isSubBannerSection;
        feedItems.add(sectionItem);
    }

    /**
     * Adds one row per item, all with the given view type.
     */
    private void addListItems(List<DataListItem> dataListItems, int viewType) {
        for (DataListItem dataListItem : dataListItems) {
            FeedItem listItem = new FeedItem();
            listItem.item = dataListItem;
            listItem.viewType = viewType;
            feedItems.add(listItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animation helper is made once per fragment instance and handed to every radio row
        // view.
        loadingDialog = new FlyAnimationHelper(getActivity());
    }

    /**
     * Builds the views and starts loading only the first time. Later calls return the same
     * rootView, so the views and loaded data survive when the fragment's view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so rootView is not attached to container here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_full_collection, null);

            searchButton = (TextView) rootView.findViewById(R.id.img_search);
            searchButton.setOnClickListener(headerClickListener);
            playerButton = (ImageView) rootView.findViewById(R.id.img_player);
            playerButton.setOnClickListener(headerClickListener);

            loadFailLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_fail);
            loadFailLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
                    loadRecommend();
                    loadCategories();
                }
            });

            // Headers are added to the inner ListView before setAdapter, so they come before the
            // feed rows.
            listView = (PullToRefreshPinnedSectionListView) rootView.findViewById(R.id.list);
            listView.getRefreshableView().setDivider(null); // 去掉分割线，换上自己的儿

            adapter = new FeedAdapter(getActivity());
            listView.setOnItemClickListener(feedClickListener);
            listView.setOnScrollListener(scrollListener);

            // The banner header wraps the pager, its title and its indicator row, so they scroll
            // with the list.
            bannerHeader = inflater.inflate(R.layout.item_group_banner, null);
            indicatorLayout = (LinearLayout) bannerHeader.findViewById(R.id.layout_indicators);
            bannerTitle = (TextView) bannerHeader.findViewById(R.id.tv_title);
            bannerPager = (ViewPager) bannerHeader.findViewById(R.id.pager_banner);
            // Must run after bannerPager is found and before any page turn, since it replaces the
            // pager's scroller.
            setBannerScrollerSpeed();

            // Keeps the fewest neighbour pages alive; ViewPager itself raises values below 1 to 1.
            bannerPager.setOffscreenPageLimit(0);
            bannerPager.setOnPageChangeListener(bannerPageListener);

            bannerPager.setOnTouchListener(bannerTouchListener);
            bannerPager.setAdapter(bannerPagerAdapter);

            // The banner header is added first and the category grid second, so the banner sits at
            // the top.
            listView.getRefreshableView().addHeaderView(bannerHeader);

            // The category grid is built in code, with 3 columns and collapse lines set to 3;
            // spacing and padding are in pixels.
            categoryGrid = new ExpandGridView(getActivity());
            categoryGrid.setNumColumns(3);
            categoryGrid.setCollapseLines(3);
            categoryGrid.setVerticalSpacing(30);
            categoryGrid.setHorizontalSpacing(25);
            categoryGrid.setPadding(10, 25, 10, 25);
            categoryGrid.setSelector(R.color.transparent);

            // Set here with the empty initial list; loadCategories sets it again once data
            // arrives.
            categoryGrid.setAdapter(categoryAdapter);
            categoryGrid.setOnItemClickListener(categoryClickListener);
            listView.getRefreshableView().addHeaderView(categoryGrid);

            // The feed adapter is attached after both headers are in place.
            listView.setAdapter(adapter);

            listView.setOnRefreshListener(refreshListener);
            listView.setShadowVisible(false);

            // 更新数据
            loadRecommend();
            loadCategories();
        }
        return rootView;
    }

    /**
     * Cancels every request tagged with TAG, whichever DAO sent it.
     */
    private void cancelRequests() {
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
    }

    /**
     * 推荐和分类都加载完成后结束下拉刷新
     */
    private void finishRefreshIfLoaded() {
        // Only ends the refresh when both requests have reported, by success or error.
        if (recommendLoaded && categoryLoaded) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Opens a web view screen for search with its title bar shown; it does nothing when the
     * fragment has no activity.
     */
    private void openSearch() {
        Context context = getActivity();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://m.fmapp.example/apph5/3.2/search.html");
            bundle.putBoolean("showTitle", true);
            FragmentNavigator.replaceFragment(getActivity(), WebViewFragment.TAG2, bundle);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the player button with PlayerButtonAnimator while the fragment is visible;
        // onPause removes it, so the two calls must stay paired.
        PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerButton);
        // Restarts banner turning that onPause stopped.
        startBannerAutoSwitch();

        if (adapter != null) {
            // Redraws the feed rows on each return, as RadioItemView rows are rebuilt in getView.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops banner turning so no turn message fires while the fragment is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerButton);
        stopBannerAutoSwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears view references on destroy; the Handler checks bannerPager for null, so a late
        // turn message does nothing.
        listView = null;
        bannerHeader = null;
        indicatorLayout = null;
        bannerPager = null;
        bannerTitle = null;

        // Cancels pending loads so their callbacks do not run on the cleared views.
        cancelRequests();

    }

    /**
     * Posts the next turn in 4000 ms unless one is already queued, so repeated calls never stack
     * timers.
     */
    private void startBannerAutoSwitch() {
        if (!bannerHandler.hasMessages(1000)) {
            bannerHandler.sendEmptyMessageDelayed(1000, 4000);
        }
    }

    /**
     * Removes any queued turn; a turn already running will post the next one itself.
     */
    private void stopBannerAutoSwitch() {
        bannerHandler.removeMessages(1000);
    }

    /**
     * Uses bannerPager's context and sets the scroller on that pager, so bannerPager must be found
     * first.
     */
    private void setBannerScrollerSpeed() {
        Field mScroller;
        try {
            // Reflection puts a FixedSpeedScroller with an 800 ms scroll duration into the
            // ViewPager's declared field "mScroller". If that field is missing or cannot take the value,
            // the exception is printed and the pager keeps its own scrolling.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();

            FixedSpeedScroller scroller = new FixedSpeedScroller(bannerPager.getContext(),
                    sInterpolator);
            scroller.setScrollDuration(800);

            mScroller.set(bannerPager, scroller);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开推荐数据列表项 ，兼容banner列表项
     * 
     * @param dataListItem
     */
    private void openItem(DataListItem dataListItem) {
        // Acts by resource type: plays audio, opens a detail screen or opens a web page. A null
        // item does nothing, and so does an audio item without audio.
        if (dataListItem != null) {
            String type = dataListItem.getRtype();
            String result = "";
            // A type outside these cases opens nothing, but a statistics event is still sent with
            // an empty result.
            switch (type) {
            case "1":
                // 音频
                if (dataListItem.getAudioList() == null || dataListItem.getAudioList().isEmpty()) {
                    return;
                }

                // Only the first audio entry is played, and its id is what the statistics event
                // records.
                result = String.valueOf(dataListItem.getAudioList().get(0).getAudioInfo().getAudioId());
                PlayerManager.getInstance(getActivity()).playAudio("0", dataListItem.getRid(), dataListItem.getRname(), dataListItem.getPic(),
                        dataListItem.getAudioList().get(0).getAudioInfo());
                ((LoadStateListener) getActivity()).onLoadStart();
                break;
            case "0":
            case "3":
                // Types 0 and 3 open the detail screen with the radio id and the type, using the
                // same bundle keys as feed row clicks.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_RADIO_ID", String.valueOf(dataListItem.getRid()));
                bundle.putString("KEY_RESOURCE_TYPE", type);
                FragmentNavigator.replaceFragment(getActivity(), RadioDetailFragment.TAG, bundle);

                result = String.valueOf(dataListItem.getRid());
                break;
            // The web URL opens in a separate activity and is also what the statistics event
            // records.
            case "4":
                // 打开网页
                WebAcitvity.start(getActivity(), dataListItem.getWebUrl(), false, null, "", true);
                result = dataListItem.getWebUrl();
                break;
            }

            // Sent once per opened item, with the resource type and the id or URL chosen above.
            StatisticsManager.getInstance(getActivity()).sendResultEvent("200004", type, result);
        }
    }

    /**
     * One feed row: section and isSubBannerSection are used by type 0, item by type 1, and
     * subItems by type 2.
     */
    class FeedItem {
        int viewType;
        RecommendItem section;
        DataListItem item;
        List<DataListItem> subItems;
        public boolean isSubBannerSection = false;
    }

    /**
     * Renders feedItems using the view type stored in each row; header rows (type 0) are pinned at
     * the top while their section scrolls.
     */
    class FeedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private LayoutInflater inflater;

        public FeedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return feedItems.size();
        }

        /**
         * Returns null for every row; click handling reads feedItems directly instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Type 0 rows reuse convertView through a holder, type 1 rows pass convertView to
         * RadioItemView, and type 2 rows inflate a new layout on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The last-in-section flag is passed on for each item row.
            if (getItemViewType(position) == 1) {
                DataListItem data = feedItems.get(position).item;
                RadioItemView radioItemView = new RadioItemView(getActivity(), convertView, data, "200004", playerButton, loadingDialog,
                        isLastInSection(position));
                convertView = radioItemView.getItemView();
                convertView.setBackgroundResource(R.drawable.selector_listview_item);
            } else if (getItemViewType(position) == 2) {
                // The sub-banner layout is inflated against parent without attaching, so its list
                // layout params apply.
                convertView = inflater.inflate(R.layout.item_subbanner, parent, /* attachToRoot */false);

                NetworkImageView subbaner1 = (NetworkImageView) convertView.findViewById(R.id.img_raido_pic1);
                NetworkImageView subbaner2 = (NetworkImageView) convertView.findViewById(R.id.img_raido_pic2);

                subbaner1.setOnClickListener(subBannerClickListener);
                subbaner2.setOnClickListener(subBannerClickListener);

                // Fewer than two sub-items throws here. The catch only prints it, so the missing
                // images keep their default look.
                try {
                    ImageLoader imageLoader = BitmapCache.getInstance(getActivity()).getImageLoader();
                    subbaner1.setImageUrl(feedItems.get(position).subItems.get(0).getPic(), imageLoader);
                    subbaner2.setImageUrl(feedItems.get(position).subItems.get(1).getPic(), imageLoader);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                convertView.setBackgroundResource(R.color.transparent);
            } else if (getItemViewType(position) == 0) {
                // The holder caches the title view so a recycled header row skips findViewById.
                LabelHolder holder;
                if (convertView == null) {
                    holder = new LabelHolder();
                    convertView = inflater.inflate(R.layout.item_radio_catagory_label, parent, false);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_radio_catagory_title);

                    convertView.setTag(holder);
                } else {
                    holder = (LabelHolder) convertView.getTag();
                }

                holder.titleView.setText(feedItems.get(position).section.getLabelName());
                // The sub-banner section header stays as a pinned row, with its title hidden.
                if (feedItems.get(position).isSubBannerSection) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Returns the type stored in the row: 0, 1 or 2. These must stay below getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return feedItems.get(position).viewType;
        }

        /**
         * Matches the three viewType values that buildFeed writes.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Only section header rows pin.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }

        class LabelHolder {
            TextView titleView;
        }
    }

    /**
     * 返回在 section 列表中是否为最后一个节点
     * 
     * @param position
     * @return
     */
    private boolean isLastInSection(int position) {
        // A row ends its section if it is the last row, if it is itself a header, or if the next
        // row is a header. Example with rows header, item, item, header: position 2 is true
        // because row 3 is a header, and position 1 is false.
        return position >= feedItems.size() - 1 || feedItems.get(position).viewType == 0 || feedItems.get(position + 1).viewType == 0;
    }
}
