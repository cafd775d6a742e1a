/*
 * Shared setup for the ad tests. reset clears the config map, marks PaidBilling as paying and
 * blanks the result page counters in AppConfig. It also empties AdManager's two loader maps by
 * reflection and installs a CloudConfigService that answers from config. Tests call reset in
 * @Before and then put keys into config; later reads see each change because the delegate looks
 * the map up on every call. PaidBilling is a Robolectric shadow of BillingService and only acts in
 * tests that list it in @Config.
 */
package com.gallevio.ad;

import android.content.Context;

import com.android.vending.billing.BillingService;
import com.gallevio.ad.loader.AdManager;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.proxy.CloudConfigProxy;
import com.gallevio.baselib.proxy.CloudConfigService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad tests' setup: fresh loaders, and a cloud config that answers from {@link #config}. */
public final class AdTests {
    /**
     * Cloud config keys mapped to string values; boolean reads parse the string, and missing keys
     * fall back to the caller's default.
     */
    public static final Map<String, String> config = new HashMap<>();

    private AdTests() {
    }

    public static void reset() throws Exception {
        config.clear();
        // Set back to true on every reset because a test may switch it off; it only matters where
        // PaidBilling is active.
        PaidBilling.paying = true;
        // The config store outlives a test in this JVM: the result page's counts start empty.
        for (String key : new String[]{"last_show_ad_time", "show_interstitial_time", "show_native_times", "last_saved_time", "has_saved_times"}) {
            AppConfig.putString("business_result_page_" + key, "");
        }
        // The AdManager singleton keeps these maps across tests; clearing them keeps an earlier
        // test's loaders and buffered ads out of the next test.
        for (String name : new String[]{"loaders", "interstitialLoaders"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(AdManager.getInstance())).clear();
        }
        CloudConfigProxy.getInstance().setDelegate(new CloudConfigService() {
            @Override
            public String getCloudConfigStringValue(Integer id, String group, String key, String defValue) {
                // containsKey rather than a null check lets a test store an empty string, as with
                // an empty ad order.
                return config.containsKey(key) ? config.get(key) : defValue;
            }

            @Override
            public boolean getCloudConfigBooleanValue(Integer id, String group, String key, boolean defValue) {
                return config.containsKey(key) ? Boolean.parseBoolean(config.get(key)) : defValue;
            }

            @Override
            public String getRequestCountry(boolean preferRemote, String unknownRetValue) {
                // Every country lookup returns the caller's unknown value.
                return unknownRetValue;
            }
        });
    }

    /** The billing service of a user who holds the premium subscription (tests only). */
    @Implements(BillingService.class)
    public static class PaidBilling {
        /** Whether the user has bought it yet. */
        public static boolean paying = true;

        /**
         * Returns one purchased premium subscription record for "subs" while paying is true;
         * otherwise, and for any other item type, it returns an empty list.
         */
        @Implementation
        public static List<String> getPurchases(Context context, String itemType) {
            return paying && "subs".equals(itemType)
                    ? Collections.singletonList("{\"productId\":\"premium_subscription\",\"purchaseState\":0}")
                    : Collections.<String>emptyList();
        }
    }
}
