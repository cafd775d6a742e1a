/*
 * A TextView that always claims to have focus, so TextView logic that depends on focus, such as
 * marquee scrolling, runs without real focus.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类描述：跑马灯文字
 */
public class MarqueeTextView extends TextView{

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Returns true whatever the real focus state is.
     */
    @Override  
    public boolean isFocused() {  
        return true;  
    }  

}
