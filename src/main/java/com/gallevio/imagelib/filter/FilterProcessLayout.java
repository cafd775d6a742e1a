/*
 * FrameLayout that reads its FilterProcessPanel's touchEnabled flag on every dispatch; while the
 * flag is false, each event is reported as handled and never reaches the children. The flag is
 * read live, so changing it on the panel takes effect at the next touch without any call on this
 * view.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class FilterProcessLayout extends FrameLayout {
    final FilterProcessPanel panel;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // swallow touches while the panel has touch disabled
        if (!this.panel.touchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public FilterProcessLayout(FilterProcessPanel filterProcessPanel, Context context) {
        this(filterProcessPanel, context, null);
    }

    private FilterProcessLayout(FilterProcessPanel filterProcessPanel, Context context, AttributeSet attrs) {
        this(filterProcessPanel, context, null, 0);
    }

    private FilterProcessLayout(FilterProcessPanel filterProcessPanel, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.panel = filterProcessPanel;
    }
}
