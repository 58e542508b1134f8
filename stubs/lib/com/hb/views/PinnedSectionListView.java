/*
 * Small replacement for the pinned-section ListView library class com.hb.views.PinnedSectionListView:
 * a plain ListView with the members the app calls. Section rows scroll with the list; no row is
 * pinned over the top and no pinned shadow is drawn.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** An adapter that tells which of its view types are section rows. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No pinned row is drawn here, so there is no shadow to show or hide. */
    public void setShadowVisible(boolean visible) {
    }
}
