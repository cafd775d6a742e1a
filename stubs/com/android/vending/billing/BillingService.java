package com.android.vending.billing;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app store's in-app billing service, which this machine does not have. It answers as a
 * store does for a user who has bought nothing: no purchases, and no product details to show.
 */
public final class BillingService {
    private BillingService() {
    }

    /** The user's purchases of the given item type ("inapp" or "subs"), one JSON object each. */
    public static List<String> getPurchases(Context context, String itemType) {
        return Collections.emptyList();
    }

    /** Store details of the given product ids, one JSON object each. */
    public static List<String> getSkuDetails(Context context, String itemType, List<String> productIds) {
        return Collections.emptyList();
    }
}
