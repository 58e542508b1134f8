package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Extended functionality of a horizontal layout with groupable tabs.
 * 
 */
public class ExtendedTabGroup extends LinearLayout {

    /** buttons in this tab group. */
    private ArrayList<CompoundButton> checkedButtons = new ArrayList<CompoundButton>();

    /** tab views of this group, cleared together with the buttons. */
    private ArrayList<View> tabViews = new ArrayList<View>();

    /** listen on tab's button onClick, and select it. */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(v.getId());
        }
    };

    /** listener when some tab is toggled. */
    private TabToggleListener toggleListener;

    public ExtendedTabGroup(Context context) {
        super(context);
    }

    public ExtendedTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only children added through this two-argument overload are tracked. Their own click listener
     * is replaced with the selection listener.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        if (child instanceof CompoundButton) {
            CompoundButton cb = (CompoundButton)child;
            checkedButtons.add(cb);
            cb.setOnClickListener(clickListener);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        checkedButtons.clear();
        tabViews.clear();
    }

    /**
     * selects button, and will make the toggleListener to be invoked.
     */
    public void selectTab(int id) {
        // Buttons are matched by view id. If several buttons share an id, all of them are checked
        // and the listener fires once for each.
        applySelection(id, true);
    }

    /**
     * internal method for tab selection.
     */
    private void applySelection(int id, boolean invoke) {
        // Works like a radio group: the matching button is checked and all others unchecked. An
        // unknown id leaves none checked.
        for (CompoundButton btn : checkedButtons) {
            if (btn.getId() == id) {
                btn.setChecked(true);
                // only invoke listener when there is a listener and it's not
                // internal invoke.
                if (toggleListener != null && invoke) {
                    toggleListener.onTabToggled(btn);
                }
            }
            else {
                btn.setChecked(false);
            }
        }
    }

    /**
     * checks the a tab's button view, without triggering the listener.
     */
    public void setChecked(int id) {
        applySelection(id, false);
    }

    /**
     * sets a listener for when an tab is selected.
     */
    public void setToggleListener(TabToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Interface for listening to tab changes.
     */
    public interface TabToggleListener {
        /**
         * triggered when a tab's compound button is toggled.
         */
        public void onTabToggled(View button);
    }
}
