/*
 * Checks whether Build.MODEL exactly matches one entry of a fixed set of device model names; the
 * check is case-sensitive.
 */
package com.gallevio.imagelib.camera;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;

public final class ModelBlacklistA {
    private static final HashSet<String> MODELS;

    public static boolean isListed() {
        return MODELS.contains(Build.MODEL);
    }

    static {
        String[] phones = {
                "Lenovo A5000",
        };

        // Built once when the class loads.
        MODELS = new HashSet<String>(Arrays.asList(phones));
    }
}
