package com.gallevio.baselib.image;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;
import com.gallevio.baselib.common.AppContext;

/**
 * The decode format Glide loads take: full colour, or RGB_565 on low-memory devices.
 */
public final class ImageLoadConfig {
    private ImageLoadConfig() {
    }

    public static DecodeFormat getDefaultOption() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888;
    }
}
