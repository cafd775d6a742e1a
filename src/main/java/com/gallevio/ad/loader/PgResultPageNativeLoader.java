package com.gallevio.ad.loader;

import android.content.Context;

import com.cmcm.b.a.a_2;
import com.gallevio.cloudlib.CloudManager;

/**
 * The result page's native ads, buffered by a NativeAdLoader. Asking whether one is cached leaves
 * it in the buffer, where it expires after an hour; a paying user has none.
 */
public final class PgResultPageNativeLoader extends AdLoader {
    private final NativeAdLoader loader;

    PgResultPageNativeLoader(Context context, String posId) {
        super(context, posId);
        loader = new NativeAdLoader(context, posId);
    }

    @Override
    public void load() {
        loader.listener = listener;
        loader.load();
    }

    /** Takes the next ad and quietly preloads to refill the buffer. */
    @Override
    public a_2 getAd() {
        a_2 ad = loader.getAd();
        loader.preload();
        return ad;
    }

    public boolean hasCache() {
        return loader.hasAd() && !CloudManager.getInstance().isPayingUser(context);
    }
}
