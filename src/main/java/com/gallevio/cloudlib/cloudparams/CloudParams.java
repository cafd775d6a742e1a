package com.gallevio.cloudlib.cloudparams;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the cloud hands the app, kept by section and key; a value not handed yet reads as null.
 */
public final class CloudParams {
    private static CloudParams instance;
    private final SharedPreferences preferences;

    private CloudParams(Context context) {
        preferences = context.getSharedPreferences("cloud_params", Context.MODE_PRIVATE);
    }

    public static synchronized CloudParams getInstance(Context context) {
        if (instance == null) {
            instance = new CloudParams(context.getApplicationContext());
        }
        return instance;
    }

    /** A comma-separated list of numbers, or null when missing or not numbers. */
    public int[] getIntArray(String section, String key) {
        String value = preferences.getString(section + "." + key, null);
        if (value == null) {
            return null;
        }
        try {
            String[] parts = value.split(",");
            int[] result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
