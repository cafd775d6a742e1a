/*
 * Keeps a static consent flag loaded from default shared preferences and derives a user id from
 * it: the device id when consent was given, otherwise a random hex id created once and kept
 * through AppConfig. Until init runs, gdprAccepted stays false, so every caller gets the random
 * id. The other helpers build on getUserUuid: one takes its last character, one left-pads it with
 * '0' to 32 characters, and one parses the padded id's last character as a hex digit.
 */
package com.gallevio.baselib.app;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.config.AppConfig;

import java.util.UUID;

import comroidapp.baselib.util.DeviceIdUtils;

/**
 * GDPR compliance helper
 */
public final class GdprHelper {

    private static boolean gdprAccepted;

    /**
     * Reads the stored GDPR consent flag and prepares the user id.
     *
     * @param context - Context
     */
    public static void init(Context context) {

        // A missing key counts as no consent, so a fresh install starts on the random id.
        final boolean accepted = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getBoolean("gdpr_permission_accept", false);

        if (!accepted) {
            gdprAccepted = false;
        } else {
            gdprAccepted = true;
        }

        // Called for its side effect: without consent it creates and stores the random id if none
        // exists yet.
        getUserUuid();
    }

    public static boolean isGdprAccepted() {
        return gdprAccepted;
    }

    // With consent the device id is used, otherwise a random id stored in the config.
    public static String getUserUuid() {
        if (gdprAccepted) {
            return DeviceIdUtils.getDeviceId(AppContext.getContext());
        } else {
            String mUuid = AppConfig.getString("gdpr_random_uuid", "");
            if (TextUtils.isEmpty(mUuid)) {
                // A 36-character UUID minus its four dashes leaves 32 lowercase hex characters,
                // the same width getPaddedUuid pads to.
                mUuid = UUID.randomUUID().toString().replace("-", "");
                AppConfig.putString("gdpr_random_uuid", mUuid);
            }
            return mUuid;
        }
    }

    public static String getUuidLastDigit() {
        String str = "";
        String userUuid = getUserUuid();
        if (userUuid == null || userUuid.length() <= 0) {
            return "";
        }
        try {
            // Returns only the final character, e.g. "…3f" gives "f"; an empty id already returned
            // "" above.
            return userUuid.substring(userUuid.length() - 1);
        } catch (Exception ex) {
            return str;
        }
    }

    public static String getPaddedUuid(Context context) {
        String userUuid;
        int i = 0;

        if (context == null) {
            return null;
        }
        userUuid = getUserUuid();
        if (userUuid != null) {
            i = userUuid.length();
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Adds 32 minus the id length zeros, e.g. a 30-character id gets "00" in front; an id of
        // 32 or more characters gets none and is returned unchanged.
        for (int j = 0; j < 32 - i; j++) {
            stringBuilder.append('0');
        }
        if (userUuid != null) {
            stringBuilder.append(userUuid);
        }
        return stringBuilder.toString();
    }

    public static int getUuidNibble(Context context) {
        int i = 0;
        final String paddedUuid = getPaddedUuid(context);
        // A null context makes getPaddedUuid return null, which lands here and yields 0.
        if (paddedUuid != null && paddedUuid.length() > 1) {
            final char char1 = paddedUuid.charAt(paddedUuid.length() - 1);
            try {
                // Reads the last character as a hex digit, e.g. 'a' gives 10; a non-hex character
                // leaves the result at 0.
                i = Integer.parseInt(String.valueOf(char1), 16);
            } catch (NumberFormatException ex) {
            }
        }
        return i;
    }
}
