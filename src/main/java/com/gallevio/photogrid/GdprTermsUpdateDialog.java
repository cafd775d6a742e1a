/*
 * Builds the two-page consent dialog. A pager shows title and content pairs taken by index from
 * the parallel arrays, a page-change listener keeps the button label in step, and the button
 * either advances or, on the last page, saves consent and closes.
 */
package com.gallevio.photogrid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallevio.baselib.app.GdprHelper;
import com.gallevio.baselib.ui.PhotoGridDialogFragment;
import com.gallevio.photogrid.text.HtmlTextHelper;
import com.photogrid.lite.R;

/**
 * The "terms updated" dialog: the terms and the privacy policy on two pages, each with its title and
 * indicator. The button leads through the pages and, on the last one, records the user's consent under
 * "gdpr_permission_accept", which GdprHelper reads.
 */
public final class GdprTermsUpdateDialog extends PhotoGridDialogFragment {
    public static final String TAG = "gdpr_terms_update";
    /**
     * Page i uses entry i of both arrays, so they stay the same length. The label uses this length
     * but the click compares against the adapter's count, so the two must agree.
     */
    static int[] titleResIds = {R.string.gdpr_terms_title, R.string.gdpr_privacy_title};
    static int[] contentResIds = {R.string.gdpr_terms_content, R.string.gdpr_privacy_content};

    interface PageCallback {
        void onPageSelected(int page);

        void onPageInstantiated(View view, int page);
    }

    RadioGroup indicatorGroup;
    TextView titleView;
    final PageCallback pageCallback = new PageCallback() {
        @Override
        public void onPageSelected(int page) {
            // With two pages, page 0 reads next and page 1 reads accept.
            acceptButton.setText(page < titleResIds.length - 1 ? R.string.gdpr_next : R.string.gdpr_accept);
        }

        @Override
        public void onPageInstantiated(View view, int page) {
            // the adapter builds each page whole; nothing is left to fill in
        }
    };
    /**
     * Links handed over from the page text open in whatever app answers ACTION_VIEW for that URL.
     */
    final HtmlTextHelper.LinkHandler textHandler = url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    private ViewPager pager;
    private Button acceptButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gdpr_terms_update_dialog, container, false);
        indicatorGroup = root.findViewById(R.id.gdpr_indicator);
        titleView = root.findViewById(R.id.gdpr_title);
        acceptButton = root.findViewById(R.id.gdpr_accept);
        pager = root.findViewById(R.id.gdpr_pager);
        GdprPageChangeListener pageChangeListener = new GdprPageChangeListener(this, (byte) 0);
        pager.setAdapter(new GdprTermsPagerAdapter(this, inflater.getContext()));
        pager.addOnPageChangeListener(pageChangeListener);
        // A ViewPager listener fires only on later changes, so the current page is reported once
        // by hand to set the starting label.
        pageChangeListener.onPageSelected(pager.getCurrentItem());
        acceptButton.setOnClickListener(v -> {
            if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                // apply() updates the in-memory preferences at once, so GdprHelper.init on the
                // next line already sees the consent before the disk write finishes.
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit()
                        .putBoolean("gdpr_permission_accept", true).apply();
                GdprHelper.init(v.getContext());
                dismiss();
            }
        });
        return root;
    }
}
