/*
 * Tests the terms dialog fragment that launching the main page shows until the user accepts it.
 * The fragment has a two-page pager with a title, a radio indicator and a button. The first press
 * on the button only turns the page; the second stores the consent flag in the default shared
 * preferences and removes the fragment, and a later launch then skips the dialog. A second test
 * checks that the one link span in the terms text starts a VIEW intent. shown() finds the fragment
 * by its TAG and asserts that its dialog is up.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallevio.baselib.app.GdprHelper;
import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The terms dialog the start shows until the user accepts it. */
@RunWith(RobolectricTestRunner.class)
public class GdprTermsUpdateDialogTest {
    @Test
    public void startShowsBothPagesAndAcceptingRecordsConsent() throws Exception {
        MainPage page = (MainPage) Start.launch();
        GdprTermsUpdateDialog dialog = shown(page);
        ViewPager pager = dialog.getView().findViewById(R.id.gdpr_pager);
        TextView title = dialog.getView().findViewById(R.id.gdpr_title);
        RadioGroup indicator = dialog.getView().findViewById(R.id.gdpr_indicator);
        TextView button = dialog.getView().findViewById(R.id.gdpr_accept);
        assertEquals(2, pager.getChildCount());
        assertEquals(page.getString(R.string.gdpr_terms_title), title.getText().toString());
        assertEquals(R.id.gdpr_indicator_terms, indicator.getCheckedRadioButtonId());
        assertEquals(page.getString(R.string.gdpr_next), button.getText().toString());

        // On the first page the button only moves the pager to the privacy page and updates the
        // title and indicator; no consent is recorded yet.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(page.getString(R.string.gdpr_privacy_title), title.getText().toString());
        assertEquals(R.id.gdpr_indicator_privacy, indicator.getCheckedRadioButtonId());
        assertFalse(GdprHelper.isGdprAccepted());

        // Pressed on the last page, the same button now accepts: it writes gdpr_permission_accept
        // and closes the fragment.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("gdpr_permission_accept", false));
        assertTrue(GdprHelper.isGdprAccepted());
        assertNull(page.getSupportFragmentManager().findFragmentByTag(GdprTermsUpdateDialog.TAG));
        // A fresh launch after acceptance finds no dialog, because consent is now stored.
        assertNull(((MainPage) Start.launch()).getSupportFragmentManager().findFragmentByTag(GdprTermsUpdateDialog.TAG));
    }

    @Test
    public void aLinkInTheTermsOpensItsAddress() throws Exception {
        MainPage page = (MainPage) Start.launch();
        TextView terms = shown(page).getView().findViewById(R.id.gdpr_rules_desc);
        Spanned text = (Spanned) terms.getText();
        // Exactly one clickable span is expected. Its onClick is called directly, as a tap on the
        // link would call it, and the started Intent is then read from the shadow activity.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(terms);
        Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/terms", opened.getDataString());
    }

    static GdprTermsUpdateDialog shown(MainPage page) {
        // If no fragment carries the tag, dialog is null and the test fails here with a
        // NullPointerException rather than at the assertion.
        GdprTermsUpdateDialog dialog = (GdprTermsUpdateDialog) page.getSupportFragmentManager().findFragmentByTag(GdprTermsUpdateDialog.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }
}
