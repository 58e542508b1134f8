/*
 * Draws a network image clipped to a rectangle, a rounded rectangle or a circle, over a fill of
 * the mask color in the same shape. readAttributes loads mode, radius and color from XML, and
 * onLayout rebuilds the clip path for the current size and mode. onDraw clips to that path, fills
 * it, and draws the image inside it. The mode and radius setters change nothing until the next
 * layout, while setMaskColor redraws at once.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;

/**
 * 圆角图片显示控件
 * 
 */
public class RoundedNetworkImageView extends NetworkImageView {

    /** 显示范围 */
    private RectF bounds = new RectF();

    /** 画笔 */
    private Paint paint = new Paint();

    /** 遮蔽路径 */
    private Path clipPath = new Path();

    /** 遮蔽颜色 */
    private int maskColor = 0;

    /** 遮蔽模式 */
    private int maskMode = 0;

    /** 圆角大小 */
    private float cornerRadius = 0;

    public RoundedNetworkImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(attrs);
    }

    @SuppressLint("NewApi")
    private void enableSoftwareLayer() {
        // On API 11 to 17 the view is drawn in software, since clipPath was not supported on
        // hardware-accelerated canvases before API 18.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private void readAttributes(AttributeSet attrs) {
        enableSoftwareLayer();

        paint.setAntiAlias(true);

        // Without attributes, mode 0 gives a plain rectangle and color 0 a transparent fill.
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundedNetworkImageView, 0, 0);

            try {
                // Indexes are positions in the R.styleable array and must follow its order: 0
                // mask mode, 1 corner radius, 2 mask color.
                maskMode = a.getInteger(0, 0);
                maskColor = a.getColor(2, 0);
                cornerRadius = a.getDimension(1, 0);
            }
            finally {
                a.recycle();
            }
        }

        paint.setColor(maskColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        try {
            // If clipping throws, the stack trace is printed and the image is still drawn.
            canvas.clipPath(clipPath);
            canvas.drawPath(clipPath, paint);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setMaskMode(int maskMode) {
        this.maskMode = maskMode;
    }

    public void setMaskColor(int maskColor) {
        if (maskColor != this.maskColor) {
            this.maskColor = maskColor;
            paint.setColor(maskColor);
            invalidate();
        }
    }

    public void setRadius(float radius) {
        this.cornerRadius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        clipPath.reset();

        // The bounds start at 0, 0 because onDraw's canvas uses the view's own coordinates.
        int w = right - left;
        int h = bottom - top;

        bounds.set(0, 0, w, h);

        // Example for mode 2 with a 120 by 80 view: the center is (60, 40) and the radius is
        // min(60, 40) = 40. Any mode other than 1 or 2 clips to the full bounds.
        if (maskMode == 1) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Direction.CW);
        }
        else if (maskMode == 2) {
            clipPath.addCircle(w * .5f, h * .5f, Math.min(w * .5f, h * .5f), Direction.CW);
        }
        else {
            clipPath.addRect(bounds, Direction.CW);
        }
    }
}
