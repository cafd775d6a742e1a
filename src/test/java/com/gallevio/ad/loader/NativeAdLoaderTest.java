package com.gallevio.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cmcm.b.a.a_2;
import com.gallevio.ad.AdTests;
import com.gallevio.ad.core.AdCache;
import com.gallevio.ad.log.AdLog;
import com.gallevio.baselib.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Native ad loading: the loaded ads in config order, the failure paths, the paying user, the cache rules. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private final List<String> heard = new ArrayList<>();
    private final AdLoader.Listener listener = new AdLoader.Listener() {
        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdLoadFailed() {
            heard.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    @After
    public void tearDown() {
        AdLog.debugEnabled = false;
    }

    @Test
    public void resultPageLoaderBuffersTheAdsOfThePlacementsAdaptersInOrder() {
        AdLog.debugEnabled = true;
        PgResultPageNativeLoader loader = (PgResultPageNativeLoader) AdManager.getInstance().getLoader("0");
        loader.listener = listener;
        assertFalse(loader.hasCache());
        loader.load();
        ShadowLooper.idleMainLooper();

        assertEquals("[loaded]", heard.toString());
        assertTrue(loader.hasCache());
        assertEquals("mp", loader.getAd().getAdTypeName());
        assertEquals("adb", loader.getAd().getAdTypeName());
        assertNull(loader.getAd());
        // The debug log follows the loader while it is switched on.
        assertEquals("load", ShadowLog.getLogsForTag("NativeAdLoader_0").get(0).msg);
    }

    @Test
    public void aFailedLoadTellsTheListenerOnceAndAnEmptyCacheAfterLoadingIsAFailure() {
        NativeAdLoader loader = new NativeAdLoader(AppContext.getContext(), "no-such-placement");
        loader.listener = listener;
        loader.load();
        ShadowLooper.idleMainLooper();
        assertEquals("[failed]", heard.toString());
        assertNull(loader.listener);
        assertNull(loader.getAd());

        // -101: the SDK says loaded, but nothing reached the cache.
        loader.listener = listener;
        loader.adLoaded();
        assertEquals("[failed, failed]", heard.toString());
    }

    @Test
    @Config(shadows = AdTests.PaidBilling.class)
    public void aPayingUserGetsFailureAndNoAd() {
        NativeAdLoader loader = new NativeAdLoader(AppContext.getContext(), "0");
        loader.listener = listener;
        loader.load();
        ShadowLooper.idleMainLooper();
        assertEquals("[failed]", heard.toString());
        assertNull(loader.getAd());
    }

    @Test
    public void theCacheAsksForAdsBelowTwoAndDropsAdsAfterAnHour() {
        PgResultPageNativeLoader loader = (PgResultPageNativeLoader) AdManager.getInstance().getLoader("0");
        loader.load();
        ShadowLooper.idleMainLooper();
        AdCache cache = new AdCache();
        a_2 first = loader.getAd();
        cache.put(first);
        assertTrue(cache.shouldLoad());
        cache.put(loader.getAd());
        assertFalse(cache.shouldLoad());

        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertTrue(cache.hasAd());
        assertEquals(first, cache.takeAd());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(cache.hasAd());
        assertTrue(cache.shouldLoad());
        assertNull(cache.takeAd());
    }
}
