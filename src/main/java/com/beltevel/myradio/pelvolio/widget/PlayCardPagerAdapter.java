/*
 * Pages through a list of prebuilt PlayCardView objects, each of which serves as its own page key.
 * instantiateItem adds the card to the container, which must be a PlayViewPager, and starts
 * loading its image; destroyItem removes the card again.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放卡片viewPager适配器
 * 
 */
public class PlayCardPagerAdapter extends PagerAdapter {
    private List<PlayCardView> pageViews = new ArrayList<PlayCardView>();

    public PlayCardPagerAdapter(Context context, List<PlayCardView> pageViews) {
        // The caller's list is kept by reference, so changes to it show up in getCount.
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    // 重载 getItemPosition返回POSITION_NONE后
    // destroyItem和instantiatItem将会被调用
    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged therefore rebuilds all pages, and each rebuilt card loads its
        // image again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((PlayViewPager)container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((PlayViewPager)container).addView(pageViews.get(position));
        pageViews.get(position).loadImage();
        return pageViews.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {

    }

}
