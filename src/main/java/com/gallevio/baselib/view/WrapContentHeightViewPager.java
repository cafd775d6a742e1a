package com.gallevio.baselib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height can follow its first child. After the normal measure pass, the first
 * child is measured again with the pager's own specs, and its height is used unless the height
 * spec is exact. The AT_MOST spec size caps it.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // android.support.v4.view.ViewPager, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View tab = getChildAt(0);
        if (tab != null) {
            tab.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int measuredWidth = getMeasuredWidth();
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int specSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST. Example: AT_MOST 500
        // with a child of 320 gives 320, while a child of 700 gives 500. UNSPECIFIED leaves the
        // child height uncapped, and with no child the height is 0.
        if (heightMode == 1073741824) {
            height = specSize;
        } else {
            height = tab != null ? tab.getMeasuredHeight() : 0;
            if (heightMode == Integer.MIN_VALUE) {
                height = Math.min(height, specSize);
            }
        }
        setMeasuredDimension(measuredWidth, height);
    }
}
