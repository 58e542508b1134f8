/*
 * Scrolls its text sideways by moving its own scroll offset. run advances the offset by a fixed
 * step and posts itself again every 20 ms while not paused. scrollTo discards moves back to 0
 * unless paused, and isFocused always reports true. The text width is measured once, on the first
 * draw.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个跑马灯文本View
 * 
 */
public class MarqueeText extends TextView implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(MarqueeText.class);

    private int textWidth;

    private int scrollPosition;

    private boolean paused = false;

    private boolean measured = false;

    private int scrollStep = 2;// 2dp

    public MarqueeText(Context context) {
        super(context);

        // The 2 dp step becomes pixels, for example 3 px at a density of 1.5; the cast drops any
        // fraction.
        scrollStep = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollStep,
            this.getContext().getResources().getDisplayMetrics());
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrollStep = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollStep,
            this.getContext().getResources().getDisplayMetrics());
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollStep = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollStep,
            this.getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 获得文本宽度
        if (!measured) {
            getTextWidth();
            measured = true;
        }
    }

    /**
     * 返回文本宽度
     */
    private int getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int)paint.measureText(str);
        return textWidth;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void run() {
        // Even when paused, run moves one more step; it only stops posting itself again.
        scrollPosition += scrollStep;

        scrollTo(scrollPosition, 0);

        if (!paused) {
            if (getScrollX() >= (getWidth() + 50)) {
                // Restarting at 1 rather than 0 matters because scrollTo ignores 0 while running,
                // so the next run scrolls to 1 + step. The wrap happens once the offset is 50 px
                // past the view's width.
                scrollPosition = 1;
            }
            postDelayed(this, 20);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling back to 0 is ignored unless paused
        if (x == 0) {
            if (paused) {
                super.scrollTo(x, y);
            }
        }
        else {
            super.scrollTo(x, y);
        }

    }

    @Override
    public boolean isFocused() {
        // 为使用跑马灯效果，必须获得焦点，所以此处始终为真返回true
        return true;
    }

}
