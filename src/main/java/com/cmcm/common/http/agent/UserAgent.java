package com.cmcm.common.http.agent;

import android.os.Build;
import android.text.TextUtils;

/**
 * The User-Agent of the platform's HTTP stack, or one in its form when the platform gives none.
 */
public final class UserAgent {

    private UserAgent() {
    }

    public static String get() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }
}
