/*
 * Lets a grid measure at the full height of all its rows, and can wrap its adapter so that only
 * the first rows show, with a last cell that expands or collapses the rest. Callers must call
 * setNumColumns and setCollapseLines before setAdapter, because setAdapter copies both values into
 * the CollapsibleGridAdapter wrapper at that moment. If collapse lines are left at 0, the given
 * adapter is used unwrapped. Item clicks pass through an intercepting listener that sends
 * non-content positions to the wrapper's toggle and forwards the rest to the caller's listener.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;

public class ExpandGridView extends GridView {

    private int numColumns;

    /**
     * Zero, the default, leaves the caller's adapter unwrapped.
     */
    private int collapseLines;

    public ExpandGridView(Context context) {
        super(context);
        setScrollbarFadingEnabled(false);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 1 is the largest size that fits in a measure spec beside its two
        // mode bits; with AT_MOST the grid reports the height of every row instead of a scrolling
        // window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 重写 设置Adapter方法，用CollapsibleGridAdapter的适配器代替传递进来的适配器
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // 不需要折叠
        if (collapseLines == 0)
            return;
        // CollapsibleGridAdapter重新包装adapter
        CollapsibleGridAdapter mGridViewAdapter = new CollapsibleGridAdapter(getContext(), adapter);
        mGridViewAdapter.setNumColumns2(numColumns);
        mGridViewAdapter.setCollapseLines2(collapseLines);
        // Must follow the two setters, since the collapsed cell count is their product.
        mGridViewAdapter.showCollapsed();
        super.setAdapter(mGridViewAdapter);
    }

    /**
     * 记录列数目
     */
    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    public void setCollapseLines(int collapseLines) {
        this.collapseLines = collapseLines;
    }

    /**
     * 重写设置监听器的方法，把监听器拦截，如果是“更多”项，调用GridViewAdapter中的toggle方法，如果不是才调用之前的监听器
     */
    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                if (getAdapter() instanceof CollapsibleGridAdapter) {
                    CollapsibleGridAdapter gridViewAdapter = (CollapsibleGridAdapter)getAdapter();
                    // 不是普通项，则切换视图
                    if (!gridViewAdapter.isContentPosition(position)) {
                        // Any non-content position, whether the toggle or an invisible padding
                        // cell, toggles and is not passed to the caller's listener.
                        gridViewAdapter.toggle();
                        return;
                    }
                }
                // 有listener，则触发
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Shows shownCount cells of the wrapped adapter and keeps the last cell for the toggle. The
     * expanded flag is recomputed on every getCount call and is true while items remain hidden, so
     * isContentPosition, toggle and getView all read the value the last getCount left.
     */
    private static class CollapsibleGridAdapter extends BaseAdapter {

        /** 列数目 */
        private int numColumns;

        /** 折叠行数 */
        private int collapseLines;

        private ListAdapter wrappedAdapter;

        private Context context;

        /** 当前显示数量 */
        private int shownCount;

        /** 总数量 */
        private int totalCount;

        /** 是否还有未显示的项（折叠状态） */
        private boolean expanded;

        private void showAll() {
            shownCount = totalCount;
            notifyDataSetChanged();
        }

        private void showCollapsed() {
            // 根据配置变化shownCount
            shownCount = numColumns * collapseLines;
            notifyDataSetChanged();
        }

        public void setNumColumns2(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setCollapseLines2(int collapseLines) {
            this.collapseLines = collapseLines;
        }

        public CollapsibleGridAdapter(Context context, ListAdapter listAdapter) {
            this.wrappedAdapter = listAdapter;
            this.context = context;
            totalCount = listAdapter.getCount();
        }

        /**
         * Toggle the expanded, collapsed mode.
         */
        boolean toggle() {
            if (expanded)
                showAll();
            else
                showCollapsed();
            return expanded;
        }

        /**
         * Updates the collapsed flag and returns the number of cells to show.
         */
        @Override
        public final int getCount() {
            // Example with 4 columns and 2 collapse lines: 10 items give shownCount 8 and a count
            // of 8, with position 7 as the toggle. Fully shown, the count is 10 + 4 - 2 = 12,
            // where positions 10 and 11 are padding and 11 is the toggle. When the total is a
            // multiple of the columns, such as 8, the padding is a whole extra row: 8 + 4 - 0 =
            // 12.
            expanded = totalCount > shownCount;
            // 有未显示项就直接返回展示数量；
            // 否则返回totalCount + 列数 - 总数%列数
            return expanded ? shownCount : totalCount + numColumns - totalCount % numColumns;
        }

        public boolean isContentPosition(int position) {
            // While items are hidden, only position shownCount - 1 is not content; once all are
            // shown, positions at or past totalCount are padding or the toggle.
            return expanded ? position != shownCount - 1 : position <= totalCount - 1;
        }

        /**
         * Return the item from the wrapped adapter at the specified position if it is a content position,
         * otherwise an invisible placeholder view. The last position shows the expand/collapse item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Non-content cells are inflated fresh on each call and made invisible and
            // non-clickable, so padding keeps its space but shows nothing; the toggle among them
            // is made visible below.
            if (!isContentPosition(position)) {
                // placeholder cell
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_expand_grid_view, null);
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
            }
            else {
                // the wrapped data
                view = wrappedAdapter.getView(position, convertView, parent);
                view.setVisibility(View.VISIBLE);
            }

            // 最后一个是“更多”
            if (position == getCount() - 1) {
                LinearLayout radioClass = (LinearLayout)view.findViewById(R.id.layout_category);
                radioClass.setBackgroundResource(R.drawable.btn_radio_class_more);
                // 设置文本样式
                TextView categoryText = (TextView)view.findViewById(R.id.text_category);
                ColorStateList csl = context.getResources().getColorStateList(
                    R.color.category_more_text_selector);
                categoryText.setTextColor(csl);
                ImageView arrowImage = (ImageView)view.findViewById(R.id.img_arrow);
                arrowImage.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                // True means items are hidden, so the open text and arrow show while collapsed,
                // and the close ones show once everything is visible.
                if (expanded) {
                    arrowImage.setImageResource(R.drawable.btn_radio_class_open);
                    categoryText.setText(R.string.radio_class_open);
                }
                else {
                    arrowImage.setImageResource(R.drawable.btn_radio_class_close);
                    categoryText.setText(R.string.radio_class_close);
                }

            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }
    }
}
