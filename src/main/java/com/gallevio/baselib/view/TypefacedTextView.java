/*
 * TextView that chooses its typeface from XML attributes and acts as a Checkable with a checked
 * drawable state. In the constructor, a font named by text_font is loaded through TypefaceUtils.
 * Without one, the Roboto style and bold flag choose the typeface on API 16 and later, and older
 * versions fall back to fake bold. all_caps uppercases text only when the device locale's language
 * is English. setChecked refreshes the drawable state, so onCreateDrawableState merges in the
 * checked state.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.ui.UppercaseTransformation;

import comroidapp.baselib.util.TypefaceUtils;

import java.util.Locale;

public class TypefacedTextView extends TextView implements Checkable {
    /**
     * Being null, it keeps an empty text_font on the Roboto path below.
     */
    private static final String DEFAULT_FONT_NAME = null;
    /**
     * Single state merged into the drawable state while the view is checked.
     */
    private static final int[] CHECKED_STATE_SET = {16842912};
    private boolean boldText;
    private boolean checked;
    private String fontName;
    private boolean singleLine;
    /**
     * Holds the last value passed to setMaxLines, and is 0 until that is called.
     */
    private int maxLines;
    private int robotoFontStyle = 0;
    private DrawerEventMarker onLayoutListener = null;

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView, defStyleAttr, 0);
        this.fontName = a.getString(R.styleable.TypefacedTextView_text_font);
        if (TextUtils.isEmpty(this.fontName)) {
            this.fontName = DEFAULT_FONT_NAME;
        }
        this.robotoFontStyle = a.getInt(R.styleable.TypefacedTextView_roboto_font, 0);
        this.boldText = a.getBoolean(R.styleable.TypefacedTextView_text_bold, false);
        Locale locale = context.getResources().getConfiguration().locale;
        // Both conditions must hold. A null locale or a non-English language ignores all_caps.
        boolean uppercaseAll = (locale != null ? Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) : false) && a.getBoolean(R.styleable.TypefacedTextView_all_caps, false);
        if (uppercaseAll) {
            setTransformationMethod(new UppercaseTransformation(context));
        }
        if (TextUtils.isEmpty(this.fontName)) {
            if (Build.VERSION.SDK_INT >= 16) {
                try {
                    // Style 1 is requested when bold is set, otherwise 0. Any exception is
                    // swallowed and the default typeface stays.
                    setTypeface(!this.boldText ? TypefaceUtils.getTypeface(this.robotoFontStyle, 0) : TypefaceUtils.getTypeface(this.robotoFontStyle, 1));
                } catch (Exception e) {
                }
            } else {
                // On versions before 16, boldness is simulated by the paint instead of by a
                // typeface.
                getPaint().setFakeBoldText(this.boldText);
            }
        } else {
            try {
                Typeface tf = TypefaceUtils.getTypeface(getContext(), this.fontName);
                // A missing font leaves the default typeface in place.
                if (tf != null) {
                    setTypeface(tf);
                }
            } catch (Exception e2) {
            }
        }
        // Recycled only after every attribute has been read, since the array must not be used
        // afterwards.
        a.recycle();
    }

    @Override // android.widget.TextView
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnLayoutListener(DrawerEventMarker listener) {
        this.onLayoutListener = listener;
    }

    @Override // android.widget.Checkable
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Causes onCreateDrawableState to run again, so that drawables pick up the new checked
        // state.
        refreshDrawableState();
    }

    @Override // android.widget.Checkable
    public boolean isChecked() {
        return this.checked;
    }

    @Override // android.widget.Checkable
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override // android.view.View
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot reserves room for the checked state. Without it, the merge would have no
        // space in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override // android.widget.TextView
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    @Override // android.widget.TextView
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    public int getMaxLinesInternal() {
        return this.maxLines;
    }
}
