package com.gallevio.baselib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextView whose text is an icon glyph: the glyph strings are plain words, drawn in the typeface
 * that the layout names, like any TypefacedTextView.
 */
public class IconFontTextView extends TypefacedTextView {
    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
