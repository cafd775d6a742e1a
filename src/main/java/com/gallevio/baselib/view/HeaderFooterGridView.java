package com.gallevio.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the resource detail dialog's layout.
 */
public class HeaderFooterGridView extends GridView {
    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
