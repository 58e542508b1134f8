/*
 * Small replacement for the badge library class com.readystatesoftware.viewbadger.BadgeView: a
 * TextView shown over the top-right corner of a target view. The target is wrapped, in its own
 * parent and with its own layout params, in a FrameLayout that holds the target and the badge.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        container().addView(this, lp);
    }

    /** Distance of the badge from the target's top and right edges, in pixels. */
    public void setBadgeMargin(int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.topMargin = margin;
        lp.rightMargin = margin;
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** The frame around the target; made on the first badge, shared by later badges of the same target. */
    private FrameLayout container() {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof Container) {
            return (Container) parent;
        }
        Container container = new Container(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index, targetParams);
        return container;
    }

    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }
}
