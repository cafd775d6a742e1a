/*
 * Thin wrapper over the static UnityAds API. init starts the SDK with the fixed game id and this
 * instance as listener, and that instance's four callbacks do nothing. The static methods pass
 * listener changes, show requests and readiness checks straight through.
 */
package com.gallevio.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public final class UnityAdsHelper implements IUnityAdsListener {
    private final String appId = "YOUR_UNITY_GAME_ID";

    public UnityAdsHelper(){
        ;
    }

    /** Starts Unity Ads with the app's game id, this helper listening. */
    public final void init(Context context) {
        UnityAds.initialize(context, appId, this);
    }

    @Override
    public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        ;
    }

    @Override
    public final void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        ;
    }

    @Override
    public final void onUnityAdsReady(String s) {
        ;
    }

    @Override
    public final void onUnityAdsStart(String s) {
        ;
    }


    public static void setListener(IUnityAdsListener listener) {
        UnityAds.setListener(listener);
    }

    public static void showAd (Activity activity, String s) {
        UnityAds.show(activity,s);
    }

    /**
     * The parameter shadows the appId field and goes to UnityAds.isReady as the placement id.
     */
    public static boolean isAdReady(String appId){
        return UnityAds.isReady(appId);
    }
}
