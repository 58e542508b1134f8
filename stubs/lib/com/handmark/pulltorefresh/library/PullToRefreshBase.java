/*
 * Small replacement for the pull-to-refresh library class
 * com.handmark.pulltorefresh.library.PullToRefreshBase: a vertical layout around a refreshable
 * view. Pulling down while the view is at its top opens a header; releasing it past the threshold
 * keeps the header open ("refreshing") and calls OnRefreshListener.onRefresh until
 * onRefreshComplete() closes it. Texts are plain literals.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    /** onRefresh: the header was pulled; onLoadMore: the end of the content was reached. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        void onLoadMore();
    }

    /** The finger moves this many times as far as the header opens. */
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_HEIGHT_DP = 60;

    protected final V mRefreshableView;
    protected OnRefreshListener<V> mOnRefreshListener;

    /** Holds the header text; its height is 0 while the header is closed. */
    private final FrameLayout mHeaderLayout;
    private final TextView mHeaderText;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new FrameLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderLayout.addView(mHeaderText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view; called from the constructor. */
    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its top, so a pull opens the header. */
    protected abstract boolean isReadyForPull();

    /** The header, for the subclass to place at the top of the wrapped view's content. */
    protected View getHeaderLayout() {
        return mHeaderLayout;
    }

    public V getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<V> listener) {
        mOnRefreshListener = listener;
    }

    /** Closes the header after a refresh. */
    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mBeingDragged = false;
                mInitialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(event);
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pulled = Math.max(0, (int) ((event.getY() - mInitialY) / FRICTION));
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (checkPullStart(event)) {
                    setHeaderHeight(pulled);
                    mHeaderText.setText(pulled >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    break;
                }
                mBeingDragged = false;
                if (event.getAction() == MotionEvent.ACTION_UP && pulled >= mRefreshHeight) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mHeaderText.setText("正在刷新…");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** A downward move past the touch slop, with the view at its top and no refresh running, starts a pull. */
    private boolean checkPullStart(MotionEvent event) {
        if (!mRefreshing && !mBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
            mBeingDragged = true;
        }
        return mBeingDragged;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
        lp.height = height;
        mHeaderText.setLayoutParams(lp);
    }
}
