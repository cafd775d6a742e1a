/*
 * Loader adapter that creates an AdmobBannerAd for each load request and reports it under the ad
 * key "adb". loadNativeAd stores the context that hasGMS checks, so hasGMS is meaningful only
 * after a load has started. A later load replaces the previous banner reference. Report names are
 * derived from the ad key, and the cache time is zero.
 */
package com.cmcm.adsdk.adapter;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Map;

public class AdmobBannerAdapter extends NativeloaderAdapter {
    String TAG = "AdmobBannerAdapter";
    private Context mContext;
    private AdmobBannerAd bannerAd;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> m) {
        mContext = context;
        bannerAd = new AdmobBannerAd(this, context, m);
        bannerAd.loadAd();
    }

    @Override
    public String getReportPkgName(String _adKeyFromMap) {
        // For example, key "adb" gives "com.admob.banner", and key "x" gives "com.admob.banner.x".
        // A null key throws here.
        if (_adKeyFromMap.equals("adb")) {
            return "com.admob.banner";
        } else {
            return String.format("%s.%s", "com.admob.banner", _adKeyFromMap);
        }
    }

    @Override
    public int getReportRes(String adKey) {
        return 6013;
    }

    @Override
    public String getAdKeyType() {
        return "adb";
    }


    @Override
    public long getDefaultCacheTime() {
        return 0;
    }

    boolean hasGMS() {
        if(mContext == null) {
            return false;
        }
        int r;
        try {
            r = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        } catch (Exception e) {
            return false;
        }
        // A result of 0 is the success code of isGooglePlayServicesAvailable. Any other code, or
        // an exception, counts as unavailable.
        if (r == 0) {
            return true;
        } else {
            return false;
        }
    }


}
