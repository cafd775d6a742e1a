package com.gallevio.baselib.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the horizontal list library's HListView (outside code, not served): shows every view
 * of its ListAdapter in one scrolling row, rebuilt when the adapter's data change.
 */
public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private Drawable selector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    /**
     * This stub only stores the selector and never draws it, unlike the library's HListView, which
     * draws it behind the pressed or selected item.
     */
    public void setSelector(Drawable selector) {
        this.selector = selector;
    }

    /** Scrolls so that the item at the position starts the row. */
    public void setSelection(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            scrollTo(row.getChildAt(position).getLeft(), 0);
        }
    }

    /**
     * This stub builds a view for every item at once, unlike the library's list, which makes views
     * only for the items on screen and recycles the rest.
     */
    private void fillRow() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View item = adapter.getView(i, old, row);
            if (item != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(item, i);
            }
            final int position = i;
            item.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this, v, position);
                }
            });
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(count);
        }
    }
}
