package com.gallevio.photogrid.text;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links of a TextView's HTML text clickable and hands each clicked URL to a handler.
 */
public final class HtmlTextHelper {
    public interface LinkHandler {
        void onLinkClick(String url);
    }

    private final TextView textView;

    private HtmlTextHelper(TextView textView) {
        this.textView = textView;
    }

    public static HtmlTextHelper of(TextView textView) {
        return new HtmlTextHelper(textView);
    }

    /** Replaces the links of the text now shown by spans that call the handler with their URL. */
    public HtmlTextHelper setHandler(final LinkHandler handler) {
        SpannableString text = new SpannableString(textView.getText());
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            int flags = text.getSpanFlags(link);
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handler.onLinkClick(link.getURL());
                }
            }, start, end, flags);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
