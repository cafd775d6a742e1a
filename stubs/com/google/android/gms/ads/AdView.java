package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Stand-in for Google Mobile Ads' banner view. A request with an ad unit and a size is answered on
 * the main thread with a placeholder banner, a plain colour with a title and a line of text; one
 * without fails with code 1 (invalid request). A tap opens the ad: onAdOpened, then
 * onAdLeftApplication.
 */
public class AdView extends FrameLayout {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
            boolean personal = extras == null || !"1".equals(extras.getString("npa"));
            float density = getResources().getDisplayMetrics().density;
            setLayoutParams(new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
            setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            TextView text = new TextView(getContext());
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setText("AdMob test banner\n" + adUnitId + (personal ? "" : "\nnon-personalised"));
            removeAllViews();
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            });
            adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
        setOnClickListener(null);
    }
}
