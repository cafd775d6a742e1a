package com.gallevio.photogrid.iab;

import android.content.Context;

import com.android.vending.billing.BillingService;
import com.gallevio.baselib.common.AppContext;

import org.json.JSONException;

import java.util.List;

/**
 * Reads the user's purchases from the billing service. Premium is an owned, purchased premium subscription.
 */
public final class IabUtils {
    public static final String PREMIUM_SKU = "premium_subscription";
    private static final String[] ITEM_TYPES = {"inapp", "subs"};

    private IabUtils() {
    }

    public static boolean isPremiumUser() {
        Inventory inventory = queryInventory(AppContext.getContext(), null);
        return inventory.hasPurchase(PREMIUM_SKU) && inventory.getPurchase(PREMIUM_SKU).getPurchaseState() == 0;
    }

    /** The user's purchases, with store details of the given product ids (none when null). */
    public static Inventory queryInventory(Context context, List<String> productIds) {
        Inventory inventory = new Inventory();
        for (String type : ITEM_TYPES) {
            try {
                for (String json : BillingService.getPurchases(context, type)) {
                    inventory.addPurchase(new Purchase(json));
                }
                if (productIds != null) {
                    for (String json : BillingService.getSkuDetails(context, type, productIds)) {
                        inventory.addSkuDetails(new SkuDetails(json));
                    }
                }
            } catch (JSONException e) {
                // a malformed answer leaves that item type out
            }
        }
        return inventory;
    }
}
