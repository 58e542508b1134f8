/*
 * Reserves empty space at the bottom of a ListView by adding a blank, full-width View as its
 * footer. attachFooterToListView builds the view with the given pixel height, or with the
 * R.dimen.mini_bar_height size otherwise, then adds it with no data and as not selectable.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beltevel.myradio.auto.R;

public class ListFooter {
    private final View mFooter;

    private ListFooter(Context context) {
        mFooter = new View(context);
        int height = context.getResources().getDimensionPixelSize(R.dimen.mini_bar_height);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
    }

    private ListFooter(Context context, int height) {
        mFooter = new View(context);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
    }

    public static ListFooter attachFooterToListView(Context context, ListView listView, int height) {
        ListFooter footer;
        // A height of 0 or less, such as the -1 passed by the two-argument overload, falls back to
        // the dimension resource.
        if (height > 0) {
            footer = new ListFooter(context, height);
        } else {
            footer = new ListFooter(context);
        }
        listView.addFooterView(footer.getFooter(), null, false);
        return footer;
    }

    public View getFooter() {
        return mFooter;
    }

    public static ListFooter attachFooterToListView(Context context, ListView listView) {
        return attachFooterToListView(context, listView, -1);
    }

}
