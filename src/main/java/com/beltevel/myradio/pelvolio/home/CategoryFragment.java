/*
 * Shows the radios of one first-level category, optionally narrowed by a second-level category
 * picked from a drop-down list above the radio list. onCreateView reads the category name, id and
 * sub-category flag from the arguments, wires the listeners and calls loadInitialData. That call
 * either fetches sub-categories first and then loads radios for the first one, or loads radios for
 * the first-level id directly. An id of "-1" routes every load to the public radio list, which has
 * no paging, while other ids use paged search results that load-more appends. Every request is
 * tagged with TAG, so retry, refresh and onDestroy can cancel outstanding ones through
 * VolleyManager.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.CategoryDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.PublicRadioListDao;
import com.beltevel.myradio.pelvolio.dao.SearchDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.CategoryData;
import com.beltevel.myradio.pelvolio.dao.model.CategoryItem;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;
import com.beltevel.myradio.pelvolio.dao.model.RecommendData;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryFragment extends Fragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(MyRadioFragment.class);

    public static final String TAG = CategoryFragment.class.getSimpleName();
    // Data
    private List<DataListItem> radioItems = new ArrayList<DataListItem>();
    /**
     * Second-level categories backing categoryAdapter; replaced as a whole when loadCategories
     * returns and never set to null.
     */
    private List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
    /**
     * Filter sent with every radio request: the first-level id when there are no sub-categories,
     * otherwise the chosen sub-category id. categoryAdapter compares its string form with each
     * row's id to pick the highlighted row.
     */
    private long selectedCategoryId;
    /**
     * Last page returned by the search request; its haveNext and nextPage values drive
     * loadMoreRadios, and it stays null until the first search result arrives.
     */
    private MyRadioData radioData;
    /**
     * Last public-list response; only the first group of its data list is ever shown.
     */
    private RecommendData recommendData;
    // UI
    private TextView titleText;
    private TextView secondCategoryText;
    private ImageView backButton;
    private ImageView playerButton;
    private LinearLayout loadFailLayout;
    private PullToRefreshPinnedSectionListView radioListView;
    private RadioListAdapter radioAdapter;
    private ListView secondCategoryListView;
    private RelativeLayout secondCategoryTitleLayout;
    // Variable
    private String firstCategoryName;
    private String firstCategoryId;
    /**
     * Set between the start and end of the drop-down animation; title clicks are ignored while it
     * is true, so two toggles never overlap.
     */
    private boolean animating = false;
    private int retryCount = 0;
    /**
     * Zero means radios are loaded for the first-level id directly, and any other value loads
     * sub-categories first. A missing argument also gives 0, because Bundle.getInt defaults to 0.
     */
    private int hasSubCategories = 0;
    private boolean allCategory = false;  // 是否是全部电台

    /**
     * Handed to every RadioItemView that the radio adapter builds.
     */
    private FlyAnimationHelper itemHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, null);

        itemHelper = new FlyAnimationHelper(getActivity());

        radioListView = (PullToRefreshPinnedSectionListView) view
                .findViewById(R.id.listViewRadioList);
        ((ListView) radioListView.getRefreshableView()).setDivider(null);
        radioAdapter = new RadioListAdapter();
        radioListView.setAdapter(radioAdapter);
        radioListView.setOnItemClickListener(radioClickListener);
        radioListView.setOnRefreshListener(refreshListener);
        radioListView.setOnLoadFailedClickListener(loadFailClickListener);

        secondCategoryListView = (ListView) view
                .findViewById(R.id.listViewSecondCategory);
        // The drop-down starts hidden. Its visibility changes only at animation end or on a
        // category click, and toggleSecondCategory reads isShown to choose the direction.
        secondCategoryListView.setVisibility(View.INVISIBLE);
        secondCategoryListView.setAdapter(categoryAdapter);
        secondCategoryListView.setOnItemClickListener(categoryClickListener);
        secondCategoryText = (TextView) view
                .findViewById(R.id.tv_second_category);
        secondCategoryText.setOnClickListener(clickListener);

        backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);
        playerButton = (ImageView) view.findViewById(R.id.img_player);
        playerButton.setOnClickListener(clickListener);
        loadFailLayout = (LinearLayout) view
                .findViewById(R.id.layout_load_fail);
        // Tapping the failure layout cancels TAG requests first, so a late reply from an earlier
        // attempt cannot overwrite the new one, then restarts exactly as at creation.
        loadFailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
                loadInitialData();
            }
        });
        secondCategoryTitleLayout = (RelativeLayout) view
                .findViewById(R.id.layoutSecondCategoryTitle);
        secondCategoryTitleLayout.setOnClickListener(clickListener);

        titleText = (TextView) view.findViewById(R.id.tv_title);

        if (getArguments() != null) {
            firstCategoryName = getArguments().getString("KEY_FIRST_CATEGORY_NAME");
            firstCategoryId = getArguments().getString("KEY_FIRST_CATEGORY_ID");
            hasSubCategories = getArguments().getInt("KEY_HAS_SUB");
        }
        titleText.setText(firstCategoryName);

        // The id "-1" marks the all-radios category; allCategory then sends each later load to
        // loadPublicRadioList instead of the paged search.
        if (firstCategoryId.equals("-1")) {

            allCategory = true;
        }

        loadInitialData();

        // Reported once per view creation, with the first-level id as the event value.
        reportPageView();

        return view;
    }

    /**
     * Picks the first request. Example: hasSubCategories 0 and id "12" give selectedCategoryId 12
     * and a search request; id "-1" gives -1 and a public-list request; a non-zero flag fetches
     * categories first, and their callback then loads radios.
     */
    private void loadInitialData() {

        if (hasSubCategories == 0) {

            secondCategoryText.setText(R.string.all);
            // Long.parseLong throws NumberFormatException on a non-numeric id.
            selectedCategoryId = Long.parseLong(firstCategoryId);
            if (allCategory) {

                loadPublicRadioList();
            } else {

                loadRadioList();
            }
        } else {

            loadCategories();
        }
    }

    private void reportPageView() {

        StatisticsManager.getInstance(getActivity()).sendEventWithType(getActivity(), "200009", firstCategoryId);
    }

    /**
     * Fetches the second-level categories of firstCategoryId. On success with at least one item,
     * the first one is preselected and its name shown, and radios are loaded for it. An empty
     * result loads nothing and leaves the list and the empty state as they were.
     */
    private void loadCategories() {

        new CategoryDao(getActivity(), TAG).getCategoryList(firstCategoryId,
                new JsonResultCallback() {

                    @Override
                    public void onResult(Object obj) {
                        List<CategoryItem> items = ((CategoryData) obj).getDataList();
                        // A null list becomes an empty one, so categoryAdapter.getCount never
                        // reads null.
                        categoryItems = items != null ? items : new ArrayList<CategoryItem>();

                        if (categoryItems.size() != 0) {

                            categoryAdapter.notifyDataSetChanged();
                            secondCategoryText.setText(categoryItems.get(0)
                                    .getCategoryName());
                            selectedCategoryId = Long
                                    .parseLong(categoryItems.get(0).getCategoryId());

                            if (allCategory) {

                                loadPublicRadioList();
                            } else {

                                loadRadioList();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                        // If no radios are loaded yet, this swaps the list for the failure layout.
                        updateEmptyState();
                    }
                });
    }

    private void loadRadioList() {

        // Loads the first page for the current filter and replaces radioItems. The last argument
        // is the page number, the same slot that loadMoreRadios fills with nextPage.
        new SearchDao(getActivity(), TAG).getRadioList("", selectedCategoryId, 0, 10, 1,
                new JsonResultCallback() {

                    @Override
                    public void onResult(Object obj) {

                        // Called on both paths so the pull-to-refresh header stops spinning
                        // whether or not data arrived.
                        radioListView.onRefreshComplete();
                        radioData = (MyRadioData) obj;

                        if (radioData != null) {

                            // Swaps in the response's list object instead of clearing the old one;
                            // the adapter reads the field again on notify.
                            radioItems = radioData.getDataList();
                            radioAdapter.notifyDataSetChanged();

                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                        radioListView.onRefreshComplete();
                        updateEmptyState();
                    }
                });
    }

    /**
     * Requests the page named by the last response and appends it. radioData is replaced each
     * time, so the next call uses the newest nextPage. Example: page 1 returns haveNext 1 and
     * nextPage 2, so page 2 is requested; if page 2 returns haveNext 0, the next load-more only
     * shows the no-more footer.
     */
    private void loadMoreRadios() {

        // No first page yet, or the server reports no further page, means no request is sent.
        if (radioData == null || radioData.getHaveNext() == 0) {
            radioListView.setFooterInfoNoMore();
            return;
        }

        new SearchDao(getActivity(), TAG).getRadioList("", selectedCategoryId, 0, 10,
                radioData.getNextPage(), new JsonResultCallback() {

                    @Override
                    public void onResult(Object obj) {

                        radioListView.hideFooterInfo();
                        radioData = (MyRadioData) obj;

                        if (radioData != null) {

                            // Appends in place to the list that the previous response supplied.
                            radioItems.addAll(radioData.getDataList());
                            radioAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                        // Tapping the error footer goes through loadFailClickListener, which
                        // retries this method outside the all-radios category.
                        radioListView.setFooterInfoError();
                    }
                });
    }

    /**
     * Sends the filter as a string (-1 becomes "-1"). Only the first group's radios replace
     * radioItems.
     */
    private void loadPublicRadioList() {

        new PublicRadioListDao(getActivity(), TAG).getPublicRadioList(selectedCategoryId + "",
                new JsonResultCallback() {

                    @Override
                    public void onResult(Object obj) {

                        radioListView.onRefreshComplete();
                        recommendData = (RecommendData) obj;

                        // A null response or one with no groups leaves radioItems and the empty
                        // state untouched.
                        if (recommendData != null && !ListUtils.isEmpty(recommendData.getDataList())) {

                            radioItems = recommendData.getDataList().get(0).getDataList();
                            radioAdapter.notifyDataSetChanged();

                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                        radioListView.onRefreshComplete();
                        updateEmptyState();
                    }
                });
    }

    /**
     * Both callbacks cancel TAG requests first, so a refresh or load-more does not race an earlier
     * reply. Pull-to-refresh reloads only the radios for the current filter, not the categories.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            LOGGER.info("onPullToRefresh");

            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

            if (allCategory) {

                loadPublicRadioList();
            } else {

                loadRadioList();
            }
        }

        @Override
        public void onLoadMore() {

            LOGGER.info("onLoadMore");

            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

            // The public list arrives in a single response, so load-more there only reports that
            // nothing follows.
            if (!allCategory) {

                loadMoreRadios();
            } else {

                radioListView.setFooterInfoNoMore();
            }
        }
    };

    /**
     * Applies a drop-down choice. It hides the list at once without animation, resets the arrow,
     * scrolls the radios to the top, stores the new id, moves the highlight and reloads. Earlier
     * radios stay visible until the reply replaces them.
     */
    private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            secondCategoryText.setText(categoryItems.get(position)
                    .getCategoryName());
            secondCategoryListView.setVisibility(View.INVISIBLE);
            updateArrowIcon(false);

            ((ListView) radioListView.getRefreshableView())
                    .smoothScrollToPosition(0);

            selectedCategoryId = Long.parseLong(categoryItems.get(position)
                    .getCategoryId());
            // Redraws the rows so getView compares ids again and moves the highlight to the new
            // choice.
            categoryAdapter.notifyDataSetChanged();

            if (allCategory) {

                loadPublicRadioList();
            } else {

                loadRadioList();
            }
        }
    };

    /**
     * Opens RadioDetailFragment with the radio's rid as a string and its resource type, then
     * reports the click with the first-level category id.
     */
    private AdapterView.OnItemClickListener radioClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The list's refresh header takes position 0
            DataListItem dataListItem = radioItems.get(position - 1);

            if (dataListItem != null) {

                String radioId = String.valueOf(dataListItem.getRid());

                Bundle bundle = new Bundle();
                bundle.putString("KEY_RADIO_ID", radioId);
                bundle.putString("KEY_RESOURCE_TYPE", dataListItem.getRtype());
                FragmentNavigator.replaceFragment(getActivity(),
                        RadioDetailFragment.TAG, bundle);

                StatisticsManager.getInstance(getActivity()).sendRadioEvent(radioId, firstCategoryId);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Views are told apart by id. The player button requires the hosting activity to
            // implement LoadStateListener, or the cast throws ClassCastException.
            if (v.getId() == backButton.getId()) {

                getActivity().onBackPressed();
            } else if (v.getId() == playerButton.getId()) {

                ((LoadStateListener) getActivity()).onLoadStart();
            } else if (v.getId() == secondCategoryTitleLayout.getId()
                    || v.getId() == secondCategoryText.getId()) {

                if (animating) {

                    return;
                }

                toggleSecondCategory();
            }
        }
    };

    /**
     * isShown is false while the list is collapsed, because visibility flips only when an
     * animation ends. A collapsed list gets push_top_in and the close arrow; an open one gets
     * push_top_out and the open arrow. Both are forced to 500 ms.
     */
    private void toggleSecondCategory() {

        Animation anim = null;

        if (secondCategoryListView != null
                && !secondCategoryListView.isShown()) {

            updateArrowIcon(true);
            anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_top_in);
        } else {

            updateArrowIcon(false);
            anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_top_out);
        }
        anim.setDuration(500);
        anim.setAnimationListener(animationListener);
        secondCategoryListView.startAnimation(anim);
    }

    /**
     * setCompoundDrawables does not size the drawable itself, so the bounds are set from its
     * minimum size first; the icon sits on the right of the drop-down label.
     */
    private void updateArrowIcon(boolean expand) {

        if (expand) {

            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_second_category_close);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            secondCategoryText.setCompoundDrawables(null,
                    null, drawable, null);
        } else {

            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_second_category_open);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            secondCategoryText.setCompoundDrawables(null,
                    null, drawable, null);
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Clearing the flag here re-enables title clicks. The visibility flip then leaves the
            // list matching the animation that just ran.
            animating = false;
            if (secondCategoryListView != null) {

                if (secondCategoryListView.isShown()) {

                    secondCategoryListView.setVisibility(View.INVISIBLE);
                } else {

                    secondCategoryListView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Rows are indexed straight into categoryItems; getItem and getItemId are not used by the
     * click handler. Convert views are reused through the holder stored in their tag.
     */
    private BaseAdapter categoryAdapter = new BaseAdapter() {

        public int getCount() {

            return categoryItems.size();
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {

            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            CategoryViewHolder holder = new CategoryViewHolder();

            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_category,
                        null);

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_category_title);
                convertView.setTag(holder);
            } else {

                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.titleView.setText(categoryItems.get(position)
                    .getCategoryName());

            String categoryId = categoryItems.get(position).getCategoryId();

            // Ids are compared as strings: selectedCategoryId 7 becomes "7", which matches "7" but
            // not "07". A match gets the fixed pressed colours; any other row gets the selector so
            // it still reacts to touch.
            if (("" + selectedCategoryId).equals(categoryId)) {

                holder.titleView
                        .setTextColor(getActivity().getResources()
                                .getColor(
                                        R.color.text_category_listview_item_press));
                convertView
                        .setBackgroundColor(getActivity()
                                .getResources()
                                .getColor(
                                        R.color.bg_category_listview_item_press));
            } else {

                ColorStateList csl = getActivity().getResources()
                        .getColorStateList(
                                R.color.category_listview_item_selector);
                holder.titleView.setTextColor(csl);
                convertView.setBackgroundResource(R.drawable.selector_category_listview_item);
            }

            return convertView;
        }
    };

    class CategoryViewHolder {

        TextView titleView;
    }

    /**
     * Each row is built by RadioItemView, which receives the convert view for reuse, the item, the
     * same event type string reportPageView sends, the player button, the fly helper and TAG. Rows
     * are never pinned as sections.
     */
    class RadioListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        public int getCount() {

            return radioItems.size();
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {

            // The row position doubles as the item id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            DataListItem data = radioItems.get(position);
            RadioItemView radioItemView = new RadioItemView(getActivity(), convertView,
                    data, "200009", playerButton, itemHelper, TAG);

            return radioItemView.getItemView();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {

            return false;
        }

        @Override
        public int getViewTypeCount() {

            return 2;
        }
    }

    /**
     * Runs when the failed footer is tapped. The all-radios category reloads the whole public
     * list, and any other category retries the next page.
     */
    private PullToRefreshPinnedSectionListView.OnLoadFailedClickListener loadFailClickListener = new PullToRefreshPinnedSectionListView.OnLoadFailedClickListener() {

        @Override
        public void onLoadFailedClick() {

            VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);

            if (allCategory) {

                loadPublicRadioList();
            } else {

                loadMoreRadios();
            }
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // The player button is registered with PlayerButtonAnimator only while the fragment is
        // resumed; onPause removes it again.
        PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(
                playerButton);
    }

    @Override
    public void onPause() {

        PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(
                playerButton);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops follow listeners registered under TAG and cancels pending requests, so no callback
        // touches this fragment's views after destroy.
        LikeFollowManager.getInstance().removeFollowListenersByTag(TAG);
        VolleyManager.getInstance(getActivity()).cancelAllRequest(TAG);
    }

    /**
     * An empty radio list shows the failure layout in place of the list; tapping that layout
     * retries through loadInitialData.
     */
    private void updateEmptyState() {

        if (ListUtils.isEmpty(radioItems)) {

            radioListView.setVisibility(View.INVISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {

            radioListView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
        }
    }
}
