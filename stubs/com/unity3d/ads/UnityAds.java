package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Unity Ads (the 2.x/3.x static API). Once initialised with a game id, every placement
 * is ready; a show plays a placeholder video ad, a dialog of a plain colour, and finishes it as
 * completed when the dialog closes. A show that is not ready reports an error.
 */
public final class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean showing;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = !TextUtils.isEmpty(gameId);
        if (!initialized && listener != null) {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
        }
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized && !showing && !TextUtils.isEmpty(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                        "placement " + placementId + " is not ready");
            }
            return;
        }
        showing = true;
        TextView video = new TextView(activity);
        video.setBackgroundColor(Color.rgb(0x4A, 0x14, 0x8C));
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setMinHeight(400);
        video.setText("Unity Ads test video\n" + placementId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> {
            showing = false;
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
        }
    }
}
