/*
 * Collects the common fields attached to each report: device and app details from DeviceInfo, the
 * SDK version from Infoc, the default time zone, and the channel and uid fields. toContentValues
 * builds them into a ContentValues once and returns that same object on later calls until clear
 * drops it. A channel set after the first build therefore appears only after clear is called.
 */
package com.cm.base.infoc.c;

import android.content.ContentValues;
import android.content.Context;

import com.cm.base.infoc.Infoc;
import com.cm.base.infoc.e.DeviceInfo;

import java.util.TimeZone;

public final class ReportParams {

    private String channel;
    private String uid;

    private Context context;

    private ContentValues values;

    public ReportParams(Context context) {
        this.context = context;
    }

    public final String getXaid() {
        return DeviceInfo.getXaid(context);
    }

    public final short getMcc() {
        return DeviceInfo.getMcc(context);
    }

    public final short getMnc() {
        return DeviceInfo.getMnc(context);
    }

    public final int getAppVersionCode() {
        return DeviceInfo.getAppVersionCode(context);
    }

    public final String getChannel() {
        return channel;
    }

    public final String getLanguage() {
        return DeviceInfo.getLanguage(context);
    }

    public final String getPackage() {
        return context.getPackageName();
    }

    public final String getUid() {
        return uid;
    }

    public final void clear() {
        values = null;
    }

    /**
     * The getters above query DeviceInfo on every call, while this map keeps the values from its
     * first build until clear.
     */
    public final ContentValues toContentValues() {
        if (values == null) {
            values = new ContentValues();
            values.put("_cmid", "");
            values.put("_xaid", DeviceInfo.getXaid(context));
            values.put("_mcc", DeviceInfo.getMcc(context));
            values.put("_mnc", DeviceInfo.getMnc(context));
            values.put("_version_sdk", Infoc.getVersion());
            values.put("_version_app", DeviceInfo.getAppVersionCode(context));
            values.put("_channel", channel);
            values.put("_language", DeviceInfo.getLanguage(context));
            values.put("_brand", DeviceInfo.getBrand());
            values.put("_model", DeviceInfo.getModel());
            values.put("_timezone", TimeZone.getDefault().getID());
            values.put("_package", context.getPackageName());
            values.put("_osver", DeviceInfo.getOsVersion());
            // The OS field is stored as a byte and the API level is narrowed to a short, so
            // readers must use the matching ContentValues getters.
            values.put("_os", (byte) 1);
            values.put("_api_level", (short) DeviceInfo.getApiLevel());
            values.put("_uid", uid);
        }
        return values;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }
}
