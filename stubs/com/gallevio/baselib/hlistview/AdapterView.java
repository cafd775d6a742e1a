package com.gallevio.baselib.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for the horizontal list library's adapter view (outside code, not served): a horizontal
 * scroll view that reports item clicks.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
    ItemClickListener itemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public abstract void setAdapter(T adapter);
}
