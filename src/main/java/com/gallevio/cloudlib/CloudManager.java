package com.gallevio.cloudlib;

import android.app.Activity;
import android.content.Context;

import com.gallevio.photogrid.iab.IabUtils;
import com.gallevio.photogrid.iab.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud library's entry: who the user is to the store, and where the template server is.
 */
public final class CloudManager {
    private static final CloudManager INSTANCE = new CloudManager();

    /** The template server; the system property template.server points it elsewhere. */
    public static final String TEMPLATE_SERVER = System.getProperty("template.server", "https://template.example");
    /** The poster list: page, date, time zone, formatted date and Android release. */
    public static final String POSTER_URL = TEMPLATE_SERVER
            + "/v1/poster/list?page=%d&date=%s&time=%s&day=%s&os=%s";
    /** One page of a template group: group id, page and page size. */
    public static final String TEMPLATE_SEARCH_URL = TEMPLATE_SERVER + "/v1/poster/search?group=%d&page=%d&pagesize=%d";

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    /** A user who holds the premium purchase; the billing service answers for the context's app. */
    public boolean isPayingUser(Context context) {
        return IabUtils.isPremiumUser();
    }

    /** The user's purchases with the store details of the products and subscriptions asked for. */
    public Inventory querySkuDetailSync(Activity activity, List<String> productIds, List<String> subscriptionIds) {
        List<String> ids = new ArrayList<>(productIds);
        if (subscriptionIds != null) {
            ids.addAll(subscriptionIds);
        }
        return IabUtils.queryInventory(activity, ids);
    }
}
