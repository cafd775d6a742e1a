package com.cm.base.infoc.e;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import comroidapp.baselib.util.DeviceIdUtils;

/**
 * Device and app details for the common report fields.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The Android ID.
     */
    public static String getXaid(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    /**
     * The mobile country code of the network in use, 0 when there is none.
     */
    public static short getMcc(Context context) {
        String operator = networkOperator(context);
        return operator.length() >= 5 ? parse(operator.substring(0, 3)) : 0;
    }

    /**
     * The mobile network code of the network in use, 0 when there is none.
     */
    public static short getMnc(Context context) {
        String operator = networkOperator(context);
        return operator.length() >= 5 ? parse(operator.substring(3)) : 0;
    }

    private static String networkOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    private static short parse(String digits) {
        try {
            return Short.parseShort(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Language and country, e.g. "en_US".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
