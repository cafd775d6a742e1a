/*
 * Stores configuration values in a per-package private SharedPreferences file. It keeps a
 * soft-referenced map of the values last written through putPref, and putPref uses that map to
 * skip writes whose value is unchanged. The garbage collector may clear the map at any time, after
 * which the next write rebuilds it. getPref and hasPref always read the preferences directly and
 * never use the cache.
 */
package com.cm.base.infoc.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

final class PrefsCache {

    static SoftReference<Map<String, Object>> cache;

    /**
     * Returns null for a null context; otherwise the file name is the package name followed by
     * "_infoc_config_pref".
     */
    static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + "_infoc_config_pref", Context.MODE_PRIVATE);
    }

    static Object getCached(String key) {
        if (cache != null) {
            Map<String, Object> map = cache.get();
            if (map != null) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * Builds a fresh map both when none exists yet and when the soft reference has been cleared,
     * so a put always has a live map to write into.
     */
    static void putCached(String key, Object value) {
        Map<String, Object> map;
        if (cache == null) {
            map = new HashMap<>();
            cache = new SoftReference<>(map);
        } else {
            map = cache.get();
            if (map == null) {
                map = new HashMap<>();
                cache = new SoftReference<>(map);
            }
        }
        map.put(key, value);
    }

    synchronized static <T> void putPref(Context context, String key, T value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return;
        }
        // The value must be non-null, since equals is called on it; an equal cached value means
        // the same value was already committed, so the write is skipped.
        if (value.equals(getCached(key))) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Only Boolean, String, Integer, Long and Float are written; a value of any other type
        // still commits an empty edit and is still cached.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
        putCached(key, value);
    }

    static String getPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return null;
        }
        return prefs.getString(key, null);
    }

    static boolean hasPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return false;
        }
        return prefs.contains(key);
    }
}
