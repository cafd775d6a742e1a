package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MoPub's native ad request of one ad unit (the 5.13.1 shape). A request is answered
 * on the main thread with a placeholder static ad: a title, a text, a call to action, a rating and a
 * plain orange image in the cache directory. An empty ad unit fails, and so does an ad that no
 * registered renderer supports.
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_REQUEST);
                return;
            }
            String image = placeholderImage();
            StaticNativeAd ad = new StaticNativeAd("MoPub test ad", "A placeholder ad of unit " + adUnitId,
                    image, image, "Learn more", 4.5);
            for (MoPubAdRenderer renderer : renderers) {
                if (renderer.supports(ad)) {
                    listener.onNativeLoad(new NativeAd(ad));
                    return;
                }
            }
            listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
        });
    }

    public void destroy() {
        listener = null;
    }

    private String placeholderImage() {
        File file = new File(context.getCacheDir(), "mopub_placeholder.png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(120, 63, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0xF5, 0x7C, 0x00));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                return null;
            }
        }
        return "file://" + file.getAbsolutePath();
    }
}
