/*
 * Serves a process-wide key/value store held in the "global_preference" file, handed out by a
 * synchronized lazy singleton and read through the provider cursors or get(). Construction runs
 * two one-shot passes over the default preferences, each guarded by its own boolean flag: one
 * copies every non-null entry in as a string, the other records the keys that hold null. Writes go
 * through put() as strings, while get() also accepts values stored as long or int and returns them
 * as text. put, get and createCursor are synchronized on the store instance, so they never
 * interleave.
 */
package com.gallevio.baselib.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Key / value store backed by the global preference file; values are read
 * as String, long or int.
 */
public final class ConfigStore {

    private static ConfigStore instance;
    private final SharedPreferences preferences;

    /**
     * Only the first caller's Context is used; later calls return the same instance whatever
     * context they pass.
     */
    public synchronized static ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    private ConfigStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("global_preference", 0);
        migratePreferences(context);
        checkBrokenValues(context);
    }

    /**
     * A one-key projection yields a single-row cursor holding that key's string; any other length,
     * including zero, yields the multi-key cursor. The projection must not be null.
     */
    final synchronized AbstractCursor createCursor(String[] projection) {
        if (projection.length == 1) {
            // single value cursor
            return new PrefValueCursor(projection[0], preferences);
        }
        // array / table cursor
        return new PrefArrayCursor(projection, preferences);
    }

    public final synchronized void put(String key, String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() persists in the background and is available from Gingerbread on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    
    /**
     * Tries the key as String, then long, then int, and returns the first typed read that
     * succeeds; a wrong-type read throws ClassCastException, which is swallowed so the next type
     * is tried. For example, a stored long 42 fails getString, then getLong returns 42 and the
     * result is "42". Null means the key is absent or holds another type such as boolean.
     */
    public final synchronized String get(String key) {
        String result = null;
        try {
            result = preferences.getString(key, null);
        } catch (ClassCastException e) {
            // swallow runtime exception, return null by default
        }
        if (result != null) {
            return result;
        }
        try {
            // Long.MIN_VALUE doubles as the missing marker, so a stored value equal to it is
            // treated as absent and falls through to the int read.
            final long _long = preferences.getLong(key, Long.MIN_VALUE);
            if (_long != Long.MIN_VALUE) {
                result = _long + "";
            }
        } catch (ClassCastException e) {
            // swallow runtime exception, return null by default
        }
        if (result != null) {
            return result;
        }
        try {
            final int _int = preferences.getInt(key, Integer.MIN_VALUE);
            if (_int != Integer.MIN_VALUE) {
                result = _int + "";
            }
        } catch (ClassCastException e) {
            // swallow runtime exception, return null by default
        }
        if (result != null) {
            return result;
        }

        return result;
    }

    /**
     * Copies the default shared preferences into the global preference file, once.
     */
    @SuppressWarnings("unchecked")
    private void migratePreferences(Context context) {
        // The flag lives in the same file, so the copy happens once for that file and later
        // constructions skip it.
        if (preferences.getBoolean("pref_has_migration", false)) {
            return;
        }
        SharedPreferences dft = PreferenceManager.getDefaultSharedPreferences(context);
        Map values = dft.getAll();
        if (values != null) {
            Iterator<Map.Entry<String, Object>> iter = values.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                if (entry != null && entry.getKey() != null && entry.getValue() != null
                    && !TextUtils.isEmpty(entry.getKey())) {
                    // Values pass through toString(), so a migrated boolean arrives as the text
                    // "true" or "false".
                    put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // commit() writes the flag synchronously, so it is on disk before the constructor returns.
        preferences.edit().putBoolean("pref_has_migration", true).commit();
    }

    /**
     * Records the keys of the default preferences that hold null values, once.
     */
    private void checkBrokenValues(Context context) {
        if (preferences.getBoolean("pref_has_check_broken", false)) {
            return;
        }
        SharedPreferences dft = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> values = dft.getAll();
        if (values != null) {
            Iterator<? extends Map.Entry<String, ?>> iter = values.entrySet().iterator();
            StringBuilder sbBroken = new StringBuilder();
            while (iter.hasNext()) {
                Map.Entry<String, ?> entry = iter.next();
                // Keys are joined with ";" and no leading separator, e.g. null values under "a"
                // and "b" give "a;b".
                if (entry != null && entry.getKey() != null && entry.getValue() == null) {
                    if (sbBroken.length() != 0) {
                        sbBroken.append(";");
                        sbBroken.append(entry.getKey());
                    } else {
                        sbBroken.append(entry.getKey());
                    }
                }
            }
            String ret = sbBroken.toString();
            try {
                if (!TextUtils.isEmpty(ret)) {
                    // Nothing is stored when no null-valued key was found.
                    put("debug_null_value", ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        preferences.edit().putBoolean("pref_has_check_broken", true).commit();
    }
}
