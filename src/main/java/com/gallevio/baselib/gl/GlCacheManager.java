package com.gallevio.baselib.gl;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallevio.photogrid.MainPage;

/**
 * Caches the GL renderer name read on a GL thread, so the UI and later starts know it without a GL context.
 */
public final class GlCacheManager {
    private static final String PREFS = "gl_cache";
    private static final String KEY_RENDERER = "gl_renderer";
    private static final GlCacheManager INSTANCE = new GlCacheManager();

    private String renderer;

    public static GlCacheManager getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (value != null) {
            prefs.edit().putString(KEY_RENDERER, value).apply();
        }
        renderer = prefs.getString(KEY_RENDERER, null);
    }

    public static void apply(MainPage page) {
        page.showGlRenderer(INSTANCE.renderer);
    }
}
