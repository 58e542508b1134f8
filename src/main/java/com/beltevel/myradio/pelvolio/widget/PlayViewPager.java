package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that holds the player's radio cards.
 */
public class PlayViewPager extends ViewPager {

    public PlayViewPager(Context context) {
        super(context);
    }

    public PlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
