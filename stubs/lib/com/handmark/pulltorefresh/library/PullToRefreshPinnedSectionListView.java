/*
 * Small replacement for the pull-to-refresh library class
 * com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView: a PullToRefreshBase
 * around a com.hb.views.PinnedSectionListView. The pull header is the list's first header row
 * (the app's row offsets count it), the footer its last footer row. Scrolling the last data row
 * into view sets the footer to "loading" and calls OnRefreshListener.onLoadMore; the app then
 * calls hideFooterInfo, setFooterInfoNoMore or setFooterInfoError; a tap on the error footer
 * calls OnLoadFailedClickListener.onLoadFailedClick. Texts are plain literals.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

public class PullToRefreshPinnedSectionListView extends PullToRefreshBase<ListView> {

    public interface OnLoadFailedClickListener {
        void onLoadFailedClick();
    }

    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_ERROR = 3;

    private final TextView mFooterText;
    private int mFooterState = FOOTER_HIDDEN;
    private boolean mLastRowVisible;
    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLoadFailedClickListener mOnLoadFailedClickListener;

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView list = getRefreshableView();
        list.addHeaderView(getHeaderLayout(), null, false);

        // The text sits in a frame, so that hiding it leaves a footer row of no height.
        FrameLayout footer = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFooterState == FOOTER_ERROR && mOnLoadFailedClickListener != null) {
                    setFooterState(FOOTER_LOADING);
                    mOnLoadFailedClickListener.onLoadFailedClick();
                }
            }
        });
        footer.addView(mFooterText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addFooterView(footer, null, false);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = getRefreshableView();
                int footers = list.getFooterViewsCount();
                // Fires once each time the last data row comes into view.
                boolean lastRowVisible = visibleItemCount > 0
                        && totalItemCount > list.getHeaderViewsCount() + footers
                        && firstVisibleItem + visibleItemCount >= totalItemCount - footers;
                if (lastRowVisible && !mLastRowVisible && mFooterState != FOOTER_LOADING
                        && mOnRefreshListener != null) {
                    setFooterState(FOOTER_LOADING);
                    mOnRefreshListener.onLoadMore();
                }
                mLastRowVisible = lastRowVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new PinnedSectionListView(context, null);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Does nothing visible here, because this stub's PinnedSectionListView pins no section row and
     * draws no shadow, unlike the library's PinnedSectionListView, where this shows or hides the
     * shadow under the pinned section row.
     */
    public void setShadowVisible(boolean visible) {
        ((PinnedSectionListView) getRefreshableView()).setShadowVisible(visible);
    }

    public void setOnLoadFailedClickListener(OnLoadFailedClickListener listener) {
        mOnLoadFailedClickListener = listener;
    }

    public void setFooterInfoNoMore() {
        setFooterState(FOOTER_NO_MORE);
    }

    public void setFooterInfoError() {
        setFooterState(FOOTER_ERROR);
    }

    public void hideFooterInfo() {
        setFooterState(FOOTER_HIDDEN);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        switch (state) {
            case FOOTER_LOADING:
                mFooterText.setText("正在加载…");
                break;
            case FOOTER_NO_MORE:
                mFooterText.setText("没有更多了");
                break;
            case FOOTER_ERROR:
                mFooterText.setText("加载失败，点击重试");
                break;
            default:
                break;
        }
        mFooterText.setVisibility(state == FOOTER_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
