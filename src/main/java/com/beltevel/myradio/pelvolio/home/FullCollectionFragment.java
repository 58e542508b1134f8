/*
 * Shows the home list of radio content: a pull-to-refresh list with pinned section headers, topped
 * by an auto-scrolling banner pager and an expandable grid of categories. Two requests run side by
 * side, recommend data and the category list, and each stores its result in fields of this
 * fragment. fillData flattens the recommend result into mDataList, which StickyListAdapter renders
 * by view type, while mTopBannerDatas feeds the banner adapter and mSubBannerDatas backs the
 * sub-banner clicks. The refresh spinner stops only once both request flags are set. A Handler
 * re-posts one delayed message to page the banner forward, and it pauses while the list is dragged
 * or the banner is touched.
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
import com.beltevel.myradio.pelvolio.util.DrawableUtil;
import com.beltevel.myradio.pelvolio.util.FragmentUtils;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.widget.ExpandGridView;
import com.beltevel.myradio.pelvolio.widget.FixedSpeedScroller;
import com.beltevel.myradio.pelvolio.widget.PlayingAnimationView;
import com.beltevel.myradio.pelvolio.widget.RoundedNetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 展示全部数据
 * 
 */
public class FullCollectionFragment extends Fragment
{
    /**
     * Used as the Volley tag when the DAOs are built and when cancelAllRequest is called, so a
     * single cancel call drops every request this fragment started.
     */
    private static final String TAG = FullCollectionFragment.class
            .getSimpleName();
    private static final Logger logger = LoggerFactory
            .getLogger(FullCollectionFragment.class);
    // ListView条目类型数
    private static final int VIEW_TYPE_COUNT = 3;
    // 顶部Banner数据
    private List<DataListItem> mTopBannerDatas = new ArrayList<DataListItem>();
    // 栏目数据
    private List<CategoryItem> mCategoryList = new ArrayList<CategoryItem>();
    // 子Banner数据
    private List<DataListItem> mSubBannerDatas = new ArrayList<DataListItem>();
    // 推荐数据
    private RecommendData mRecommendData;

    private StickyListAdapter mStickyListAdapter;
    /**
     * Set by mOnScrollListener and read by mBannerScrollHandler, which postpones the page switch
     * while the user drags the list.
     */
    private boolean mIsListViewScrolling = false;

    // 标记上次下拉刷新，是否已经完成推荐数据请求
    private boolean mRequestAllRecommendDataDone = false;
    // 标记上次下拉刷新，是否已经完成栏目数据请求
    private boolean mRequestAllCategoryDataDone = false;
    // 数据加载失败显示的布局
    private LinearLayout mLoadFailLayout;

    /** ListView */
    private PullToRefreshPinnedSectionListView mStickyListView;

    /** 页面根布局 */
    private View mView;

    /** 搜索按钮 */
    private TextView mSearchImg;

    /** 播放按钮 */
    private ImageView mPlayeImg;

    // Banner Layout
    private View mBannerLayout;

    // Banner Pager Indicator Group
    private LinearLayout mBannerIndicatorGroup;

    private TextView mBannerTextView;

    private ViewPager mBannerPager;

    // ExpandGrid
    private ExpandGridView mExpandGridView;

    /**
     * One row of the sticky list. Which field is filled depends on viewType: a pinned row carries
     * recommendItem, a common row carries dataListItem, and a sub-banner row carries the whole
     * dataList of its section.
     */
    class ListViewItem
    {
        /**
         * These values must stay in step with StickyListAdapter: getViewTypeCount returns 3 and
         * isItemViewTypePinned treats 0 as pinned, so a new type needs both of those changed as
         * well.
         */
        public static final int VIEW_TYPE_PINNED = 0;
        public static final int VIEW_TYPE_COMMON = 1;
        public static final int VIEW_TYPE_SUBBANNER = 2;
        int viewType;

        RecommendItem recommendItem;
        List<DataListItem> dataList;
        DataListItem dataListItem;
        public boolean isSubBannerSection = false;// 是否为子Banner相关标题
    }

    // 总的数据List
    private List<ListViewItem> mDataList = new ArrayList<FullCollectionFragment.ListViewItem>();

    /**
     * pull to refresh listview的listener
     */
    PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
    {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            logger.info("onPullToRefresh");
            // Pending requests are cancelled before the new pair starts, because Volley does not
            // deliver responses for cancelled requests, and so an older round cannot overwrite
            // fresh data or flip the done flags.
            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
            requestAllRecommendData();
            requestAllCategoryData();
        }

        @Override
        public void onLoadMore()
        {
            // Only logs; the list has no further pages to load.
            logger.info("onLoadMore");
        }
    };

    /** 播放按钮和搜索按钮点击事件 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == mPlayeImg.getId())
            {
                // The cast assumes the hosting activity implements IPlayerFragmentControll; any
                // other host throws ClassCastException here.
                IPlayerFragmentControll controll = (IPlayerFragmentControll) getActivity();
                controll.showPlayerFragment();
            } else if (view.getId() == mSearchImg.getId())
            {
                launchSearchFragment();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created once per fragment and handed to every common row's RadioItemView, so all rows
        // share one playing animation.
        mPlayingAnimationView = new PlayingAnimationView(getActivity());
    }

    /**
     * Grid adapter over mCategoryList. getView inflates a new cell on every call, so changing
     * mCategoryList and calling setAdapter again is enough to redraw the grid.
     */
    private BaseAdapter mExpandGridAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_expand_grid_view, null);

            CategoryItem category = mCategoryList.get(position);

            LinearLayout categoryLayout = (LinearLayout) view
                    .findViewById(R.id.layout_category);
            float cornerRadius = getActivity().getResources().getDimension(
                    R.dimen.category_round_corner_radius);

            // Each cell gets a rounded background drawn in the category's own color, with the
            // radius taken from the category_round_corner_radius dimension.
            PaintDrawable drawable = DrawableUtil.getCornerPaintDrawable(
                    cornerRadius, category.getRgb());
            categoryLayout.setBackgroundDrawable(drawable);

            TextView categoryText = (TextView) view
                    .findViewById(R.id.text_category);
            categoryText.setText(category.getCategoryName());

            return view;
        }
    };

    /**
     * Only touch-drag and idle change the flag. A fling falls to default, so the flag stays true
     * from the drag through the fling until the list settles to idle.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拉动过程中
                    mIsListViewScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 不滚动的时候
                    mIsListViewScrolling = false;
                    break;
                default:
                    break;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
        }
    };

    // ExpandGrid的OnItemClickListener事件
    private AdapterView.OnItemClickListener mExpandGridItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // The item comes from mExpandGridAdapter.getItem, which is the CategoryItem at that
            // index of mCategoryList.
            CategoryItem category = (CategoryItem) parent.getAdapter().getItem(
                    position);

            if (category != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FIRST_CATEGORY_ID",
                        category.getCategoryId());
                bundle.putString("KEY_FIRST_CATEGORY_NAME",
                        category.getCategoryName());
                bundle.putInt("KEY_HAS_SUB", category.getHasSub());
                // Opens the category screen, passing the category id, name and has-sub value under
                // these bundle keys.
                FragmentUtils.createFragment(getActivity(), CategoryFragment.TAG,
                        bundle);
            }
        }
    };

    private AdapterView.OnItemClickListener mOnStickyListItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            try
            {
                // The list position counts the rows placed ahead of the adapter's rows, so 3 is
                // subtracted; for example, position 5 reads mDataList.get(2). A pinned or
                // sub-banner row has a null dataListItem, so getRid throws, and that exception,
                // like an index out of range, is caught and logged here.
                DataListItem dataListItem = mDataList.get(position - 3).dataListItem;

                Bundle bundle = new Bundle();
                bundle.putString("KEY_RADIO_ID",
                        String.valueOf(dataListItem.getRid()));
                bundle.putString("KEY_RESOURCE_TYPE",
                        dataListItem.getRtype());
                FragmentUtils.createFragment(getActivity(), DetailFragment.TAG,
                        bundle);
            } catch (Exception e)
            {
                e.printStackTrace();
                logger.error("mOnStickyListItemClickListener error");
            }
        }
    };

    /**
     * 请求所有的推荐数据
     */
    public void requestAllRecommendData()
    {
        // Cleared first so that finishRefresh, called by the category callback, does not end the
        // refresh before this request answers.
        mRequestAllRecommendDataDone = false;

        // These label ids are the same ones fillData branches on; sections with other labels in
        // the response are ignored there.
        String idList = "100,12,103,13";
        RecommendDao recommendDao = new RecommendDao(getActivity(), TAG);

        recommendDao.getRecommendData(idList, new JsonResultCallback()
        {
            @Override
            public void onResult(Object obj)
            {
                logger.info("request data : {} ", obj);

                // 完成一次下拉刷新过程
                mRequestAllRecommendDataDone = true;
                finishRefresh();

                // The result is kept so it can be filled again; fillData must run before
                // updateLoadFailLayout, which tests mDataList.
                mRecommendData = (RecommendData) obj;

                // 组合数据供ListView使用
                fillData(mRecommendData);

                updateLoadFailLayout();

                // 通知数据发生变化
                mBannerAdapter.notifyDataSetChanged();
                mStickyListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int error)
            {
                logger.debug("request data error {}", error);
                // An error marks both requests done and cancels whatever is still pending under
                // TAG, so finishRefresh can end the spinner at once instead of waiting on the
                // other request.
                mRequestAllCategoryDataDone = true;
                mRequestAllRecommendDataDone = true;

                cancelRunningRequest();
                updateLoadFailLayout();
                finishRefresh();
            }
        });
    }

    /**
     * 请求所有栏目数据
     */
    public void requestAllCategoryData()
    {
        // Cleared for the same reason as in requestAllRecommendData: finishRefresh needs both
        // flags set.
        mRequestAllCategoryDataDone = false;

        CategoryDao categoryDao = new CategoryDao(getActivity(), TAG);
        // 获取大类别列表
        categoryDao.getCategoryList("0", new JsonResultCallback()
        {
            @Override
            public void onResult(Object obj)
            {
                logger.info("getCategoryList : {}", obj);
                mRequestAllCategoryDataDone = true;
                finishRefresh();

                List<CategoryItem> categoryList = ((CategoryData) obj).getDataList();
                // An empty or null category list returns before the fail layout and the grid are
                // updated, and mCategoryList keeps its previous data.
                if (categoryList == null || categoryList.size() == 0)
                    return;
                // The list reference is swapped rather than copied, and setAdapter is called again
                // so the grid rebuilds its cells from the new list.
                mCategoryList = categoryList;
                updateLoadFailLayout();
                mExpandGridView.setAdapter(mExpandGridAdapter);
            }

            @Override
            public void onError(int error)
            {
                logger.warn("getCategoryList error: {}", error);
                // Same as the recommend error path: both flags are set and the other request is
                // cancelled, so one failure ends the whole refresh round.
                mRequestAllCategoryDataDone = true;
                mRequestAllRecommendDataDone = true;

                cancelRunningRequest();

                updateLoadFailLayout();

                finishRefresh();
            }

        });
    };

    /**
     * 更新加载失败布局是否可见
     */
    private void updateLoadFailLayout()
    {
        // The list is shown only when both the categories and the flattened rows are present. For
        // example, if categories loaded but recommend data failed, mDataList stays empty, the list
        // becomes INVISIBLE and the fail layout shows so the user can tap it to retry.
        if (!ListUtils.isEmpty(mCategoryList) && !ListUtils
                .isEmpty(mDataList))
        {
            mStickyListView.setVisibility(View.VISIBLE);
            mLoadFailLayout.setVisibility(View.GONE);
        } else
        {
            mStickyListView.setVisibility(View.INVISIBLE);
            mLoadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 组合数据,供StickyListView使用
     */
    private void fillData(RecommendData recommendData)
    {
        // A null result or an empty section list leaves the old rows and banners in place.
        // Otherwise all three lists are cleared and rebuilt in response order. For example, a
        // label-12 section with 3 items followed by a label-103 section with 2 items yields 6
        // rows: pinned, common, common, common, pinned (sub-banner), sub-banner.
        if (recommendData != null)
        {
            List<RecommendItem> dataList = recommendData.getDataList();
            if (!ListUtils.isEmpty(dataList))
            {
                mDataList.clear();
                mTopBannerDatas.clear();
                mSubBannerDatas.clear();

                for (int i = 0; i < dataList.size(); i++)
                {
                    List<DataListItem> itemList = dataList.get(i)
                            .getDataList();
                    // Label 100 only feeds the top banner and adds no list rows.
                    if (dataList.get(i).getLabelId() == 100)
                    {
                        // 顶部Banner 图
                        mTopBannerDatas.addAll(itemList);
                    } else if (dataList.get(i).getLabelId() == 12)
                    {
                        translateSectionData(dataList.get(i), false);
                        // 电台直播 ListView共用类型为1
                        translateData(itemList, ListViewItem.VIEW_TYPE_COMMON);
                    } else if (dataList.get(i).getLabelId() == 103)
                    {
                        translateSectionData(dataList.get(i), true);

                        // 子Banner用类型2
                        ListViewItem listItem = new ListViewItem();
                        listItem.dataList = itemList;
                        listItem.viewType = ListViewItem.VIEW_TYPE_SUBBANNER;
                        mDataList.add(listItem);

                        // Kept separately so mOnSubBannerClickListener can find the clicked entry
                        // by index without the row position.
                        mSubBannerDatas.addAll(itemList);

                    } else if (dataList.get(i).getLabelId() == 13)
                    {
                        translateSectionData(dataList.get(i), false);
                        // 热门电台 ListView共用类型为1
                        translateData(itemList, ListViewItem.VIEW_TYPE_COMMON);
                    }
                }

            }
        }
    }

    /**
     * Adds the pinned header row for one section; the flag lets the adapter hide the title text
     * above the sub-banner.
     */
    private void translateSectionData(
            RecommendItem recommendItem, boolean isSubBannerSection)
    {
        ListViewItem sectionItem = new ListViewItem();
        sectionItem.recommendItem = recommendItem;
        sectionItem.viewType = ListViewItem.VIEW_TYPE_PINNED;
        sectionItem.isSubBannerSection = isSubBannerSection;
        mDataList.add(sectionItem);
    }

    /**
     * Adds one row per item, all with the given view type, appended after the section's header.
     */
    private void translateData(
            List<DataListItem> dataListItems, int viewType)
    {
        for (DataListItem dataListItem : dataListItems)
        {
            ListViewItem listItem = new ListViewItem();
            listItem.dataListItem = dataListItem;
            listItem.viewType = viewType;
            mDataList.add(listItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built once and cached in mView. Later calls return the same view, so the
        // initial requests below run only on the first creation.
        if (null == mView)
        {
            mView = inflater.inflate(
                    R.layout.fragment_full_collection, null);

            // 搜索按钮
            mSearchImg = (TextView) mView.findViewById(R.id.img_search);
            mSearchImg.setOnClickListener(mOnClickListener);
            // 播放按钮
            mPlayeImg = (ImageView) mView.findViewById(R.id.img_player);
            mPlayeImg.setOnClickListener(mOnClickListener);

            mLoadFailLayout = (LinearLayout) mView.findViewById(R.id.layout_load_fail);
            // Tapping the fail layout retries both requests, cancelling any still pending first,
            // the same way pull-to-refresh does.
            mLoadFailLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
                    requestAllRecommendData();
                    requestAllCategoryData();
                }
            });
            mStickyListView = (PullToRefreshPinnedSectionListView) mView.findViewById(R.id.list);
            // List dividers are turned off; row separators come from the boolean that
            // isDividerShouldDisplay passes to each RadioItemView.
            mStickyListView.getRefreshableView().setDivider(null);
            mStickyListAdapter = new StickyListAdapter(getActivity());
            mStickyListView.setOnItemClickListener(mOnStickyListItemClickListener);
            mStickyListView.setOnScrollListener(mOnScrollListener);

            // 加载TopBanner布局
            mBannerLayout = inflater.inflate(
                    R.layout.item_group_banner, null);

            mBannerIndicatorGroup = (LinearLayout) mBannerLayout
                    .findViewById(R.id.layout_indicators);

            // 需动态修改每个图片的子标题
            mBannerTextView = (TextView) mBannerLayout
                    .findViewById(R.id.tv_title);

            // 初始化TopBanner
            mBannerPager = (ViewPager) mBannerLayout
                    .findViewById(R.id.pager_banner);
            // Must run after mBannerPager is assigned, because it reads the pager's context and
            // writes the pager's scroller field.
            setViewPagerScroller();
            // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
            mBannerPager.setOffscreenPageLimit(0);
            mBannerPager.setOnPageChangeListener(mBannerChangedListener);
            // Pauses auto-scroll while a finger is on the banner; the listener returns false so
            // the pager still receives the touch.
            mBannerPager.setOnTouchListener(mBannerTouchListener);
            mBannerPager.setAdapter(mBannerAdapter);

            // 把TopBanner布局加入到ListView头
            mStickyListView.getRefreshableView().addHeaderView(mBannerLayout);

            // 初始化ExpandGrid
            mExpandGridView = new ExpandGridView(
                    getActivity());
            mExpandGridView.setNumColumns(3);
            mExpandGridView.setCollapseLines(3);
            mExpandGridView.setVerticalSpacing(30);
            mExpandGridView.setHorizontalSpacing(25);
            mExpandGridView.setPadding(10, 25, 10, 25);
            mExpandGridView.setSelector(R.color.transparent);
            mExpandGridView.setAdapter(mExpandGridAdapter);
            mExpandGridView
                    .setOnItemClickListener(mExpandGridItemClickListener);

            // 把ExpandGrid布局加入到Listview头
            mStickyListView.getRefreshableView().addHeaderView(mExpandGridView);

            mStickyListView.setAdapter(mStickyListAdapter);
            mStickyListView.setOnRefreshListener(mOnRefreshListener);

            // 不显示阴影
            mStickyListView.setShadowVisible(false);

            // 进入页面请求数据
            requestAllRecommendData();
            requestAllCategoryData();
        }
        return mView;
    }

    /**
     * 取消正在进行的请求
     */
    private void cancelRunningRequest()
    {
        // Drops every request tagged with TAG, including the one that has not answered yet when
        // the other fails.
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
    }

    private void finishRefresh()
    {
        // Each success sets only its own flag, while an error sets both, so the spinner stops
        // after both answers or after the first error.
        if (mRequestAllRecommendDataDone && mRequestAllCategoryDataDone)
        {
            mStickyListView.onRefreshComplete();
        }
    }

    private void launchSearchFragment()
    {
        Context context = getActivity();
        // getActivity returns null while the fragment is detached, so no search screen is opened
        // then.
        if (context != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://m.radio.example/apph5/3.1/search.html");
            bundle.putBoolean("showTitle", true);
            FragmentUtils.createFragment(getActivity(), SearchFragment.TAG, bundle);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered on resume and removed in onPause, so the player image animates only while
        // this fragment is in front.
        PlayingAnimationManager.getInstance(
                getActivity()).addPlayerImage(mPlayeImg);
        // Restarts the banner timer that onPause stopped, and the notify rebinds rows so their
        // play state is current.
        startBannerScroll();
        mStickyListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PlayingAnimationManager.getInstance(
                getActivity()).removePlayerImage(mPlayeImg);
        stopBannerScroll();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The views are nulled and requests cancelled; a banner message that arrives later finds
        // mBannerPager null and does nothing.
        mStickyListView = null;

        // 销毁Banner Layout
        mBannerLayout = null;
        // 销毁Banner Pager Indicator Group
        mBannerIndicatorGroup = null;
        // 销毁Banner View Page
        mBannerPager = null;
        // 销毁Banner TextView
        mBannerTextView = null;

        cancelRunningRequest();
    }

    /**
     * ****************************自动滚动页面Start***************************
     */
    private static final int MSG_SCROLL_BANNER = 1000;// 控制banner滑动msg
    /**
     * Delay in milliseconds between automatic banner page changes.
     */
    private static final int BANNER_SCROLL_INTERVAL = 4000;// 自动滚动banner的时间间隔

    private void startBannerScroll()
    {
        // The hasMessages check keeps at most one pending scroll message, so calls from onResume,
        // notifyDataSetChanged, touch release and the handler itself do not stack timers.
        if (!mBannerScrollHandler.hasMessages(MSG_SCROLL_BANNER))
        {
            mBannerScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_BANNER,
                    BANNER_SCROLL_INTERVAL);
        }
    }

    private void stopBannerScroll()
    {
        mBannerScrollHandler.removeMessages(MSG_SCROLL_BANNER);
    }

    /**
     * 利用反射机制设置ViewPager的Scroller属性改变Scroll速度
     */
    private void setViewPagerScroller()
    {
        try
        {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    mBannerPager.getContext(), sInterpolator);
            scroller.setScrollDuration(800);
            mScroller.set(mBannerPager, scroller);
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    private View.OnTouchListener mBannerTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int eventAction = event.getAction();
            if (eventAction == MotionEvent.ACTION_DOWN)
            {
                stopBannerScroll();// 手指按下时终止自动滚动
            }
            // Both release and cancel restart the timer, so a gesture taken over by a parent view
            // still resumes auto-scroll.
            if (eventAction == MotionEvent.ACTION_CANCEL
                    || eventAction == MotionEvent.ACTION_UP)
            {
                startBannerScroll();// 手指离开或取消时启动自动滚动
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener mBannerChangedListener = new ViewPager.SimpleOnPageChangeListener()
    {
        // Starts at -1. In Java, -1 % n is -1, and getChildAt(-1) returns null, so the first
        // selection deselects nothing.
        private int selectPos = -1;

        @Override
        public void onPageSelected(int position)
        {
            if (mTopBannerDatas.size() > 0)
            {
                // Pages are endless, so the page index is folded onto the dot count. For example,
                // with 3 banners, moving from page 3 to page 4 selects dot 1 and deselects dot 0.
                View selectedChild = mBannerIndicatorGroup
                        .getChildAt(position % mTopBannerDatas.size());
                if (selectedChild != null)
                {
                    selectedChild.setSelected(true);
                }
                View lastChild = mBannerIndicatorGroup
                        .getChildAt(selectPos % mTopBannerDatas.size());
                if (lastChild != null)
                {
                    lastChild.setSelected(false);
                }
            }
            selectPos = position;

            // 同步banner的Text
            mBannerTextView.setText(mBannerAdapter.getPageTitle(position));
        }
    };

    /**
     * A message advances the banner one page and then re-posts itself. While the list is being
     * dragged it only re-posts with the same delay, so paging waits until the drag ends.
     */
    private Handler mBannerScrollHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SCROLL_BANNER:
                {
                    if (mBannerPager != null)
                    {
                        if (mIsListViewScrolling)
                        {
                            mBannerScrollHandler.sendEmptyMessageDelayed(
                                    MSG_SCROLL_BANNER, BANNER_SCROLL_INTERVAL);
                            break;
                        }
                        logger.info("banner switch page");
                        // The count is Integer.MAX_VALUE, so the wrap back to 0 only guards the
                        // end of the int range.
                        int nextItem = mBannerPager.getCurrentItem() + 1;
                        mBannerPager
                                .setCurrentItem(nextItem >= mBannerAdapter
                                        .getCount() ? 0 : nextItem, true);
                        // The message being handled has already left the queue, so hasMessages is
                        // false here and the next message is posted.
                        startBannerScroll();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports Integer.MAX_VALUE pages and maps each page to a banner with position % size, so the
     * pager can move forward without end. POSITION_NONE makes the pager rebuild every page after
     * notifyDataSetChanged, so new banner data replaces the old images.
     */
    private PagerAdapter mBannerAdapter = new PagerAdapter()
    {

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return Integer.MAX_VALUE;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            // One dot is inflated per banner, so the dots match mTopBannerDatas after each fill;
            // with no banners the group is left empty.
            mBannerIndicatorGroup.removeAllViews();
            int count = mTopBannerDatas.size();
            LayoutInflater inflate = getActivity()
                    .getLayoutInflater();
            for (int i = 0; i < count; i++)
            {
                View v = inflate.inflate(R.layout.view_dot, null);
                mBannerIndicatorGroup.addView(v);
            }
            startBannerScroll();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            RoundedNetworkImageView view = new RoundedNetworkImageView(getActivity());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setMaskMode(1);
            view.setDefaultImageResId(R.drawable.bg_banner_default);
            view.setErrorImageResId(R.drawable.bg_banner_default);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            try
            {
                // With no banners, position % 0 throws ArithmeticException, which the Throwable
                // catch logs. The page then shows the default image and has no tag, so a click
                // passes null to handleBannerClick, which ignores it.
                String picUrl = mTopBannerDatas
                        .get(position % mTopBannerDatas.size()).getPic();
                view.setImageUrl(picUrl, BitmapCache.getInstance(getActivity()).getImageLoader());

                // The tag is the link from a page to its data, and mOnTopBannerClickListener reads
                // it back.
                view.setTag(mTopBannerDatas.get(position
                        % mTopBannerDatas.size()));
            } catch (Throwable e)
            {
                logger.warn("Banner, instantiateItem error: {}", e);
            }
            view.setOnClickListener(mOnTopBannerClickListener);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public String getPageTitle(int position)
        {
            // An empty string keeps the title view cleared when there are no banners.
            String title = "";
            if (mTopBannerDatas.size() > 0)
            {
                title = mTopBannerDatas.get(
                        position % mTopBannerDatas.size()).getTag();
            }
            return title;
        }
    };

    /**
     * Banner点击监听事件
     */
    private View.OnClickListener mOnTopBannerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                // The tag set in instantiateItem is the DataListItem shown on that page.
                DataListItem bannerData = (DataListItem) view.getTag();
                handleBannerClick(bannerData);
            } catch (Exception e)
            {
                logger.warn("banner click error: {}", e);
            }
        }
    };

    /**
     * 子Banner点击事件
     */
    private View.OnClickListener mOnSubBannerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            DataListItem bannerData = null;

            // The two images in a sub-banner row map to entries 0 and 1 of mSubBannerDatas, and
            // the size checks return null when an entry is missing. The second case has no break
            // and falls into default, which only breaks.
            switch (view.getId())
            {
                case R.id.img_raido_pic1:
                    bannerData = mSubBannerDatas.isEmpty() ? null
                            : mSubBannerDatas.get(0);
                    break;
                case R.id.img_raido_pic2:
                    bannerData = mSubBannerDatas.size() < 2 ? null
                            : mSubBannerDatas.get(1);
                default:
                    break;
            }

            if (bannerData != null)
            {
                handleBannerClick(bannerData);
            }
        }
    };

    /**
     * Acts on the item's resource type: "1" plays the first audio of the live item and shows the
     * player, "0" and "3" open the detail screen, and "4" opens the web URL. Any other type only
     * sends the statistics event. A type-"1" item with no audio returns before the event is sent.
     */
    private void handleBannerClick(DataListItem dataListItem)
    {
        if (dataListItem != null)
        {
            String type = dataListItem.getRtype();
            String eventValue = "";
            if (type.equals("1"))
            {
                // 直播
                if (dataListItem.getAudioList() == null || dataListItem.getAudioList().isEmpty())
                    return;

                eventValue = String.valueOf(dataListItem.getAudioList().get(0).getAudioInfo().getAudioId());
                PlayerManager.getInstance(getActivity()).playAudio("0",
                        dataListItem.getRid(), dataListItem.getRname(), dataListItem.getPic(),
                        dataListItem.getAudioList().get(0).getAudioInfo());

                IPlayerFragmentControll controll = (IPlayerFragmentControll) getActivity();
                controll.showPlayerFragment();

            } else if (type.equals("0") || type.equals("3"))
            {
                // 专辑
                Bundle bundle = new Bundle();
                bundle.putString("KEY_RADIO_ID",
                        String.valueOf(dataListItem.getRid()));
                bundle.putString("KEY_RESOURCE_TYPE", type);
                eventValue = "" + dataListItem.getRid();
                FragmentUtils.createFragment(getActivity(), DetailFragment.TAG, bundle);
            } else if (type.equals("4"))
            {
                // web类型
                eventValue = dataListItem.getWebUrl();
                WebAcitvity.openWebViewClient(getActivity(), dataListItem.getWebUrl(), false, null, "",
                        true);
            }
            // The same event code is passed to each RadioItemView in StickyListAdapter.getView, so
            // banner and list actions are reported under one code.
            StatisticsManager.getInstance(getActivity()).sendResultEvent("200004", type, eventValue);
        }
    }

    /**
     * ****************************自动滚动页面End***************************
     */

    // 总ListView 中能动的part的adapter
    class StickyListAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter
    {
        private LayoutInflater mInflater;

        public StickyListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount()
        {
            // Must match the three ListViewItem view types, because ListView recycles convertViews
            // per type index.
            return 3;
        }


        @Override
        public boolean isItemViewTypePinned(int viewType)
        {
            // Only section headers stick to the top while the list scrolls.
            return viewType == 0;
        }


        @Override
        public int getCount()
        {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null, so row clicks read mDataList directly instead of going through the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        class HeaderViewHolder
        {
            TextView radioCatagoryTitleTv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Common rows hand the possibly recycled convertView to RadioItemView. Sub-banner rows
            // inflate a fresh layout each time, and pinned rows reuse a view holder kept in the
            // tag. ListView passes a convertView only of the same type, so the holder cast is
            // sound.
            if (getItemViewType(position) == ListViewItem.VIEW_TYPE_COMMON)
            {// 普通电台条目
                RadioItemView radioItemView = new RadioItemView(getActivity(), convertView,
                        mDataList.get(position).dataListItem, "200004", mPlayeImg, mPlayingAnimationView,
                        isDividerShouldDisplay(position));
                convertView = radioItemView.getView();
                convertView.setBackgroundResource(R.drawable.selector_listview_item);
            } else if (getItemViewType(position) == ListViewItem.VIEW_TYPE_SUBBANNER)
            {// 子Banner
                convertView = mInflater.inflate(
                        R.layout.item_subbanner, parent, false);
                NetworkImageView imageView1 = (NetworkImageView) convertView
                        .findViewById(R.id.img_raido_pic1);
                NetworkImageView imageView2 = (NetworkImageView) convertView
                        .findViewById(R.id.img_raido_pic2);

                imageView1.setOnClickListener(mOnSubBannerClickListener);
                imageView2.setOnClickListener(mOnSubBannerClickListener);
                try
                {
                    ImageLoader imgLoader = BitmapCache.getInstance(getActivity()).getImageLoader();
                    // The first two entries of the section fill the two images. With fewer than
                    // two, get throws, the catch prints it, and the second image stays unset.
                    imageView1.setImageUrl(mDataList.get(position).dataList.get(0).getPic(), imgLoader);
                    imageView2.setImageUrl(mDataList.get(position).dataList.get(1).getPic(), imgLoader);
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
                convertView.setBackgroundResource(R.color.transparent);
            } else if (getItemViewType(position) == ListViewItem.VIEW_TYPE_PINNED)
            {
                // 节标题
                HeaderViewHolder holder;
                if (convertView == null)
                {
                    holder = new HeaderViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.item_radio_catagory_label, parent, false);
                    holder.radioCatagoryTitleTv = (TextView) convertView
                            .findViewById(R.id.tv_radio_catagory_title);
                    convertView.setTag(holder);
                } else
                {
                    holder = (HeaderViewHolder) convertView.getTag();
                }
                holder.radioCatagoryTitleTv.setText(mDataList.get(position).recommendItem
                        .getLabelName());

                // The sub-banner section keeps its pinned row but hides its title.
                if (mDataList.get(position).isSubBannerSection)
                {
                    holder.radioCatagoryTitleTv
                            .setVisibility(View.GONE);
                } else
                {
                    holder.radioCatagoryTitleTv
                            .setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
        
        @Override
        public int getItemViewType(int position)
        {
            // The type is stored on the row itself by fillData, so the adapter does no lookups of
            // its own.
            return mDataList.get(position).viewType;
        }
    }

    private PlayingAnimationView mPlayingAnimationView;// 播放动画管理器
    
    /**
     * 是否显示分割线
     */
    private boolean isDividerShouldDisplay(int position)
    {
        // Returns false only for a non-pinned row that is directly followed by a pinned row. For
        // rows [pinned, common, common, pinned, sub-banner], position 2 gets false, position 1
        // gets true, and position 4, the last row, gets true.
        if (position >= mDataList.size() - 1)
        {
            return true;// 最后一条也需要显示分割线
        } else if (mDataList.get(position).viewType == ListViewItem.VIEW_TYPE_PINNED
                || mDataList.get(position + 1).viewType != ListViewItem.VIEW_TYPE_PINNED)
        {
            return true;// 下一条为节标题的条目不显示分割线
        }
        return false;
    }
}
