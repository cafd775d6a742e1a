/*
 * Tests AdDisplayController's choice on the result page between an interstitial ("i"), a native ad
 * in a dialog ("fn") and nothing. The choice is driven by keys in AdTests.config and by counters
 * in AppConfig. setUp zeroes the save limit and interval, so any save may show an ad unless a test
 * raises them. save() is the step each test repeats: it requests an ad, finds which kind appeared
 * from a started activity or a showing dialog, closes it and checks the callbacks. Tests shift
 * time by writing the last show time into AppConfig.
 */
package com.gallevio.ad.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cmcm.adsdk.interstitial.InterstitialAdActivity;
import com.gallevio.ad.AdTests;
import com.gallevio.baselib.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The result page's ad decision: saves, interval, daily limits, order, a new day, the paying user. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayControllerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        AdTests.config.put("result_page_saved_limit", "0");
        AdTests.config.put("result_page_ad_interval_seconds", "0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One save on the result page after the preload: "i", "fn" or "none" for what showed. */
    private String save() {
        AdDisplayController.showAdIfNeeded();
        ShadowLooper.idleMainLooper();
        List<String> heard = new ArrayList<>();
        // Each save uses a new controller with its own callback list, so the only counts carried
        // between saves are those in AppConfig.
        AdDisplayController controller = new AdDisplayController(activity, 1);
        controller.setCallback(new AdCallback() {
            @Override
            public void onAdDisplayed() {
                heard.add("displayed");
            }

            @Override
            public void onAdDismissed() {
                heard.add("dismissed");
            }
        });
        controller.requestAd();
        ShadowLooper.idleMainLooper();
        // An interstitial appears as a started InterstitialAdActivity, and running that activity
        // through to destroy is expected to produce the dismissed callback.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (started != null) {
            Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().pause().stop().destroy();
            assertEquals("[displayed, dismissed]", heard.toString());
            return "i";
        }
        // Otherwise the native ad is expected in the latest dialog; dismissing it and idling
        // delivers onAdDismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
            assertEquals("[displayed, dismissed]", heard.toString());
            return "fn";
        }
        // When nothing shows, the controller still reports dismissed, without displayed.
        assertEquals("[dismissed]", heard.toString());
        return "none";
    }

    @Test
    public void savesThenTheIntervalComeBeforeAnAd() {
        AdTests.config.put("result_page_saved_limit", "2");
        AdTests.config.put("result_page_ad_interval_seconds", "60");
        // With a save limit of 2, the first two saves show nothing and the third shows an
        // interstitial; the 60 second interval then blocks the fourth.
        assertEquals("none", save());
        assertEquals("none", save());
        assertEquals("i", save());
        assertEquals("none", save());

        // Setting the last show time 61 seconds back gets past the 60 second interval.
        AppConfig.putLong("business_result_page_last_show_ad_time", System.currentTimeMillis() - 61_000);
        assertEquals("i", save());
    }

    @Test
    public void aTypeAtItsDailyLimitPassesTheTurnAndZeroIsUnlimited() {
        AdTests.config.put("result_page_interstitial_limit", "1");
        AdTests.config.put("result_page_native_limit", "1");
        // With both limits at 1, the interstitial takes the first turn. The native ad takes the
        // next one because the interstitial is at its limit, and the third save gets nothing.
        assertEquals("i", save());
        assertEquals("fn", save());
        assertEquals("none", save());

        // A native limit of 0 counts as no limit, so native ads keep showing after the earlier
        // one.
        AdTests.config.put("result_page_native_limit", "0");
        assertEquals("fn", save());
        assertEquals("fn", save());
    }

    @Test
    public void theOrderAndSwitchesChooseTheAd() {
        // The order "fn,i" puts the native ad first. Switching native off leaves the interstitial,
        // and an empty order shows nothing.
        AdTests.config.put("result_page_ad_order", "fn,i");
        assertEquals("fn", save());
        AdTests.config.put("result_page_native", "false");
        assertEquals("i", save());
        AdTests.config.put("result_page_ad_order", "");
        assertEquals("none", save());
    }

    @Test
    public void aNewDayStartsTheDailyCountsAgain() {
        AdTests.config.put("result_page_interstitial_limit", "1");
        AdTests.config.put("result_page_native_limit", "1");
        assertEquals("i", save());
        assertEquals("fn", save());
        assertEquals("none", save());

        // A last show time a full day back counts as a new day, so the interstitial's limit of 1
        // is free again.
        AppConfig.putLong("business_result_page_last_show_ad_time", System.currentTimeMillis() - 24 * 3600_000L);
        assertEquals("i", save());
    }

    @Test
    @Config(shadows = AdTests.PaidBilling.class)
    public void aPayingUserGetsNoAd() {
        // With PaidBilling active and paying true, no ad shows whatever the config says.
        assertEquals("none", save());
        assertEquals("none", save());

        // A native ad that waited at the daily limit is not shown once the user has paid.
        AdTests.PaidBilling.paying = false;
        AdTests.config.put("result_page_ad_order", "fn");
        AdTests.config.put("result_page_native_limit", "1");
        assertEquals("fn", save());
        assertEquals("none", save());
        AdTests.PaidBilling.paying = true;
        AppConfig.putLong("business_result_page_last_show_ad_time", System.currentTimeMillis() - 24 * 3600_000L);
        assertEquals("none", save());
    }
}
