/*
 * Supplies the two pages of the terms dialog's pager. The constructor inflates every page and
 * fills it with parsed HTML text up front. After that the pager only attaches and detaches these
 * same views, and the dialog's page callback hears each time one is attached.
 */
package com.gallevio.photogrid;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photogrid.lite.R;
import com.gallevio.photogrid.text.HtmlTextHelper;

import java.util.ArrayList;
import java.util.List;

final class GdprTermsPagerAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();
    final GdprTermsUpdateDialog dialog;

    public GdprTermsPagerAdapter(GdprTermsUpdateDialog dialog, Context context) {
        this.dialog = dialog;
        // Builds exactly two pages, so contentResIds needs at least two entries; page i shows
        // contentResIds[i].
        for (int i = 0; i < 2; i++) {
            View pageRoot = LayoutInflater.from(context).inflate(R.layout.gdpr_rule_content, null);
            final TextView htmlText = (TextView) pageRoot.findViewById(R.id.gdpr_rules_desc);
            final String htmlString = dialog.getResources().getString(GdprTermsUpdateDialog.contentResIds[i]);
            /*
              {@link android.text.Html#FROM_HTML_MODE_LEGACY} 其实等价于 <= Android 7.0 的做法
             */
            Spanned fromHtml = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlString,
                    Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlString);
            htmlText.setText(fromHtml);
            HtmlTextHelper.of(htmlText).setHandler(dialog.textHandler);

            pages.add(pageRoot);
        }
    }

    public final void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Only detaches the view; it stays in pages, so instantiateItem can add it again later.
        viewGroup.removeView((View) o);
    }

    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        View view = pages.get(i);
        viewGroup.addView(view);
        if (dialog.pageCallback != null) {
            dialog.pageCallback.onPageInstantiated(view, i);
        }
        return view;
    }

    public final int getCount() {
        return pages.size();
    }

    public final boolean isViewFromObject(View view, Object obj) {
        // The page view itself is the key object returned by instantiateItem, so an identity check
        // matches them.
        return view == obj;
    }
}
