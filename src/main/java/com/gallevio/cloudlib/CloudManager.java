package com.gallevio.cloudlib;

import android.content.Context;

import com.gallevio.photogrid.iab.IabUtils;

/**
 * The cloud library's entry: who the user is to the store.
 */
public final class CloudManager {
    private static final CloudManager INSTANCE = new CloudManager();

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    /** A user who holds the premium purchase; the billing service answers for the context's app. */
    public boolean isPayingUser(Context context) {
        return IabUtils.isPremiumUser();
    }
}
