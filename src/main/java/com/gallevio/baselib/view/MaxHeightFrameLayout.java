/*
 * A FrameLayout that can cap its own height at 70% of the screen height: once a cap is set, any
 * size change taller than the cap rewrites the layout params height to the cap.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alterel.common.utils.DimenUtils;

public class MaxHeightFrameLayout extends FrameLayout {

    private int maxHeight = -1;

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maxHeight != -1 && h > maxHeight) {
            getLayoutParams().height = maxHeight;
        }
    }

    /**
     * Only stores the cap; it takes effect at the next onSizeChanged.
     */
    public final void setLimitHeight(boolean limit) {
        if (limit) {
            maxHeight = (int) (0.7 * DimenUtils.getScreenHeight(getContext()));
        } else {
            maxHeight = -1;
        }
    }
}
