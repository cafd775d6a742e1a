/*
 * Drives the ad SDK's NativeAdManager and its two adapters under Robolectric, then checks two
 * things: the callbacks recorded in heard, and the report lines logged under the EventReporter
 * tag. Each test builds a manager or adapter, idles the main looper so posted callbacks run, and
 * compares the recorded strings. JUnit makes a new instance per test, so heard starts empty each
 * time. reports() reads ShadowLog, and the assertions expect it to hold only the current test's
 * lines.
 */
package com.cmcm.adsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.adsdk.CMAdManager;
import com.cmcm.adsdk.ErrorCode;
import com.cmcm.adsdk.base.CMBaseNativeAd;
import com.cmcm.adsdk.nativead.NativeAdManager;
import com.cmcm.b.a.a_2;
import com.cmcm.b.a.e;
import com.cmcm.utils.AdEventReporter;
import com.gallevio.baselib.common.ScreenSaverActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The AdMob banner and MoPub adapters as the ad SDK loads them, and the reports they lead to. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Records each listener callback as a short string in arrival order, so one toString
     * comparison checks both the sequence and the count.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Appends "loaded", "failed <code>" or "clicked <type name>"; the type name is what shows as
     * "mp" or "adb" in the assertions.
     */
    private final e listener = new e() {
        @Override
        public void adLoaded() {
            heard.add("loaded");
        }

        @Override
        public void adFailedToLoad(int errorCode) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void adClicked(a_2 ad) {
            heard.add("clicked " + ad.getAdTypeName());
        }
    };

    /**
     * Collects the message of every log item under the EventReporter tag, in logged order; each
     * message is one report with pos, ad and res fields.
     */
    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void sdkLoadsBothAdaptersByClassNameAndReportsTheirImpressionsAndClicks() {
        // The test expects placement "0" to yield both an mp ad and an adb ad from a single
        // loadAd, with one "loaded" callback.
        NativeAdManager manager = new NativeAdManager(RuntimeEnvironment.getApplication(), "0");
        manager.setNativeAdListener(listener);
        manager.loadAd();
        // The load callback is only expected once the looper has run; the assertion below depends
        // on this idle.
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded]", heard.toString());

        // getAd hands out one loaded ad per call: mp first, then adb, as the two calls in this
        // test show.
        a_2 mopub = manager.getAd();
        assertEquals("MoPub test ad", mopub.getAdTitle());
        FrameLayout shown = new FrameLayout(RuntimeEnvironment.getApplication());
        // Registration returns true. After the click, the log holds a view report followed by a
        // click report for the same ad.
        assertTrue(mopub.registerViewForInteraction(shown));
        shown.performClick();
        assertEquals("[view pos=0 ad=com.mopub.ad res=3003, click pos=0 ad=com.mopub.ad res=3003]", reports().toString());
        mopub.unregisterView();
        // Once unregistered, the same ad refuses registration, so its view cannot be bound a
        // second time.
        assertFalse(mopub.registerViewForInteraction(shown));

        a_2 admob = manager.getAd();
        AdView banner = (AdView) admob.getAdObject();
        // The banner object itself serves as the registered view, so a click on it counts as the
        // ad's click.
        admob.registerViewForInteraction(banner);
        banner.performClick();
        // Indexes 2 and 3 follow the two mp reports above, because the log accumulates over the
        // whole test.
        assertEquals("view pos=0 ad=com.admob.banner res=6013", reports().get(2));
        assertEquals("click pos=0 ad=com.admob.banner res=6013", reports().get(3));
        // Each click reached the listener exactly once, in the order the views were clicked.
        assertEquals("[loaded, clicked mp, clicked adb]", heard.toString());
        admob.unregisterView();
        // Unregistering is expected to release the banner object; the null only shows after the
        // looper has run.
        ShadowLooper.idleMainLooper();
        assertNull(admob.getAdObject());
    }

    @Test
    public void adaptersThatCannotLoadLeaveThePlacementWithoutFill() {
        // Writes a cached config for placement "bad" into the SDK's preferences file, which is
        // named after the mid. The mp entry has an empty placement id and the adb entry has none
        // at all, so both adapters fail.
        CMAdManager.getContext().getSharedPreferences("cmadsdk_" + CMAdManager.getMid(), 0).edit().putString("config_cache",
                "{\"bad\": [{\"name\": \"mp\", \"class\": \"com.cmcm.adsdk.adapter.MopubNativeADAdapter\", \"placementid\": \"\"},"
                        + " {\"name\": \"adb\", \"class\": \"com.cmcm.adsdk.adapter.AdmobBannerAdapter\"}]}").commit();
        NativeAdManager manager = new NativeAdManager(RuntimeEnvironment.getApplication(), "bad");
        manager.setNativeAdListener(listener);
        manager.loadAd();
        ShadowLooper.idleMainLooper();
        assertEquals("[failed " + ErrorCode.NO_FILL.getCode() + "]", heard.toString());
        // The error info joins each adapter's reason, with adb listed before mp even though mp
        // comes first in the config.
        assertEquals("adb: admob id is null mp: NETWORK_INVALID_REQUEST", manager.getRequestErrorInfo());
        assertNull(manager.getAd());
    }

    @Test
    public void anActivityStartedFromTheScreenSaverCountsAsABannerClick() {
        // setup takes the activity through create, start and resume, so it is the foreground
        // activity when it starts another one.
        ScreenSaverActivity screenSaver = Robolectric.buildActivity(ScreenSaverActivity.class).setup().get();
        AdmobBannerAdapter adapter = new AdmobBannerAdapter();
        List<CMBaseNativeAd> loaded = new ArrayList<>();
        adapter.setAdapterListener(new NativeloaderAdapter.AdapterListener() {
            @Override
            public void onNativeAdLoaded(CMBaseNativeAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onNativeAdFailed(String reason) {
            }
        });
        Map<String, Object> extras = new HashMap<>();
        extras.put("placementid", "screen-saver-banner");
        // The screen saver activity is the load context, and its startActivity is what the test
        // treats as a banner click.
        adapter.loadNativeAd(screenSaver, extras);
        ShadowLooper.idleMainLooper();
        CMBaseNativeAd banner = loaded.get(0);
        banner.setClickListener(ad -> heard.add("clicked " + ad.getAdTypeName()));
        banner.registerViewForInteraction((View) banner.getAdObject());

        // Starting any activity from the screen saver after registration is expected to report one
        // click and to release the banner object.
        screenSaver.startActivity(new Intent(Intent.ACTION_VIEW));
        ShadowLooper.idleMainLooper();
        assertEquals("[clicked adb]", heard.toString());
        assertNull(banner.getAdObject());
    }

    @Test
    public void onlyUnflaggedEventsOtherThanInsertviewReachTheSdk() {
        // The four calls differ only in action and final flag: an empty action, "insertview", a
        // flagged click and an unflagged click. Only the last one produces a report line.
        AdEventReporter.reportEvent("", "0", "ad", 1, null, "", "", false);
        AdEventReporter.reportEvent("insertview", "0", "ad", 1, null, "", "", false);
        AdEventReporter.reportEvent("click", "0", "ad", 1, null, "", "", true);
        AdEventReporter.reportEvent("click", "0", "ad", 1, null, "", "", false);
        assertEquals("[click pos=0 ad=ad res=1]", reports().toString());
    }
}
