/*
 * Reads two dimension resources at construction. One is a text size, turned from pixels into
 * scaled pixels by dividing by scaledDensity, so 39 px at 1.5 gives 26. The other is a back-button
 * margin.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.beltevel.myradio.auto.R;

public class ListenReportItemView extends LinearLayout {

    private Context context;

    private float textSize;

    private int backButtonMargin;

    public ListenReportItemView(Context context) {
        super(context);
        initDimensions(context);
    }

    public ListenReportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        this.context = context;

        textSize = getResources().getDimension(R.dimen.normal_text_size_26) / getResources().getDisplayMetrics().scaledDensity;
        // getDimensionPixelOffset truncates to whole pixels.
        backButtonMargin = getResources().getDimensionPixelOffset(R.dimen.margin_back_btn);
    }
}
