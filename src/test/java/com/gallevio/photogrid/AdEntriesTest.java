/*
 * Robolectric tests for the launcher's ad entries, checking what each one shows. The result-page
 * entry is gated by saves and an interval and shows either an interstitial activity or a native-ad
 * dialog; the video entry plays a video ad; the ad-config entry shows the SDK's cached config.
 * Each test launches the main page with Start.launch(), clicks entries through press() and reads
 * visible text with texts(). AdTests.reset() runs before every test because the tests write into
 * the shared static AdTests.config to change limits and the adapter order.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.adsdk.interstitial.InterstitialAdActivity;
import com.gallevio.ad.AdTests;
import com.gallevio.ad.provider.BitmapColorAnalyzer;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdEntriesTest {
    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    /**
     * Clicks the view, then runs everything queued on the main looper, so the handlers, dialogs
     * and toasts the click starts have happened before the caller asserts.
     */
    private static void press(MainPage page, int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uses the default config, so nothing is put into AdTests.config. The first two presses show
     * no ad, and only the third starts the interstitial.
     */
    @Test
    public void resultPageShowsTheInterstitialAfterTheSavesAndGoesOnWhenItCloses() throws Exception {
        MainPage page = (MainPage) Start.launch();
        // Two saves come before the first ad (the default saved limit).
        press(page, R.id.entry_result_page_ad);
        press(page, R.id.entry_result_page_ad);
        // Before any ad has appeared, the entry reports the same dismissed message that it gives
        // after an ad closes.
        assertEquals(page.getString(R.string.entry_result_page_ad_dismissed), ShadowToast.getTextOfLatestToast());
        press(page, R.id.entry_result_page_ad);

        // The interstitial is started as an activity rather than built in place, so the test takes
        // the Intent the application recorded and builds the activity from it.
        Intent shown = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        // setup() runs create, start and resume, so the ad's views exist before their text is
        // read.
        ActivityController<InterstitialAdActivity> interstitial = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        String ad = texts(interstitial.get().getWindow().getDecorView());
        assertTrue(ad, ad.contains("MoPub test ad"));
        assertEquals(page.getString(R.string.entry_result_page_ad_shown), ShadowToast.getTextOfLatestToast());

        // Taking the activity down through pause, stop and destroy is what makes the entry report
        // the ad as dismissed.
        interstitial.pause().stop().destroy();
        assertEquals(page.getString(R.string.entry_result_page_ad_dismissed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saved limit 0 and interval 0 let every press show an ad at once. With this order string, the
     * first press shows the dialog tagged mopub and the second the one tagged admob, as the
     * assertions below check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultPageShowsTheNativeAdsOfBothAdaptersInTheAdDialog() throws Exception {
        AdTests.config.put("result_page_ad_order", "fn");
        AdTests.config.put("result_page_saved_limit", "0");
        AdTests.config.put("result_page_ad_interval_seconds", "0");
        MainPage page = (MainPage) Start.launch();

        press(page, R.id.entry_result_page_ad);
        Dialog first = ShadowDialog.getLatestDialog();
        String shown = texts(first.getWindow().getDecorView());
        assertTrue(shown, shown.contains("MoPub test ad") && shown.contains("Ad · mopub"));
        // The image arrives through Glide; the dialog takes its colours from it.
        ImageView cover = first.findViewById(R.id.ad_cover);
        // Polls up to 200 times, 50 ms apart (about 10 s). The sleep gives the background image
        // load time to finish, and idling the looper runs the main-thread callback that sets the
        // drawable.
        for (int i = 0; i < 200 && cover.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The call-to-action colour is expected as HSV (24, 0.75, 1). The root background must be
        // that same colour passed through BitmapColorAnalyzer.dimColor, so both colours come from
        // the one analysis of the image.
        int cta = ((ColorDrawable) first.findViewById(R.id.ad_cta).getBackground()).getColor();
        assertEquals("the orange image's 24° hue bucket", Color.HSVToColor(new float[]{24, 0.75f, 1}), cta);
        assertEquals(BitmapColorAnalyzer.dimColor(cta), ((ColorDrawable) first.findViewById(R.id.ad_root).getBackground()).getColor());
        // Closing the dialog reports dismissed; the next press then moves on to the next adapter
        // in the order.
        first.findViewById(R.id.ad_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.entry_result_page_ad_dismissed), ShadowToast.getTextOfLatestToast());

        press(page, R.id.entry_result_page_ad);
        Dialog second = ShadowDialog.getLatestDialog();
        shown = texts(second.getWindow().getDecorView());
        assertTrue(shown, shown.contains("AdMob test banner") && shown.contains("Ad · admob"));
    }

    /**
     * Native limit 1: the first press shows an ad and it is closed, and the second press reaches
     * the limit, so its ad is held rather than shown.
     */
    @Test
    public void aNativeAdHeldAtTheDailyLimitIsNotShownOnceAnHourOld() throws Exception {
        AdTests.config.put("result_page_ad_order", "fn");
        AdTests.config.put("result_page_saved_limit", "0");
        AdTests.config.put("result_page_ad_interval_seconds", "0");
        AdTests.config.put("result_page_native_limit", "1");
        MainPage page = (MainPage) Start.launch();
        press(page, R.id.entry_result_page_ad);
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_close).performClick();
        press(page, R.id.entry_result_page_ad); // at the limit: the next ad waits

        // Advances the shadow clock by 61 minutes and runs any delayed tasks due in that span, so
        // the held ad is now more than an hour old.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        AdTests.config.put("result_page_native_limit", "0");
        press(page, R.id.entry_result_page_ad);
        // After the limit is changed, the third press ends in the dismissed toast rather than
        // showing the held, hour-old ad.
        assertEquals(page.getString(R.string.entry_result_page_ad_dismissed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unityEntryPlaysTheVideoAdOfTheInitialisedSdk() throws Exception {
        MainPage page = (MainPage) Start.launch();
        // The press shows a dialog whose visible text contains "video". After it is dismissed, the
        // helper again reports the "video" placement as ready.
        press(page, R.id.entry_unity_ad);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertTrue(texts(video.getWindow().getDecorView()).contains("video"));
        video.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(com.gallevio.ad.loader.UnityAdsHelper.isAdReady("video"));
    }

    @Test
    public void adConfigEntryShowsTheSdksCachedConfig() throws Exception {
        MainPage page = (MainPage) Start.launch();
        press(page, R.id.entry_ad_config);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        // The message lists adapters by class name, so the test checks for one adapter's fully
        // qualified class.
        assertTrue(message.getText().toString().contains("com.cmcm.adsdk.adapter.AdmobBannerAdapter"));
    }

    /**
     * Joins the text of every visible TextView under the view, depth first, one per line.
     * Assertions call contains() on the result, so the order of the lines does not matter.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree, so text in hidden
        // parts of an ad layout never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected as well.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
