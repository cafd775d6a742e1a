/*
 * String key-value store backed by a content provider at PGConfigProvider.CONFIG_URI. A read calls
 * getType on CONFIG_URI with the key appended and uses the returned string as the stored value; a
 * write inserts config_key and config_value pairs at CONFIG_URI. Every value is stored as text:
 * the put methods turn numbers and booleans into strings, and the typed getters parse them back,
 * falling back to the caller's default. Provider errors are logged and swallowed, so a failed read
 * acts like a missing key and a failed write is lost. ensureProviderClient runs before each
 * provider call but acquires a client only on the very first.
 */
package com.gallevio.baselib.config;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.provider.PGConfigProvider;

import comroidapp.baselib.util.DebugLog;

public final class GlobalPref {
    /**
     * Set once, under lock, by the first provider call; no later call resets it.
     */
    private static boolean initialized;
    private static final Object lock = new Object();
    private static ContentProviderClient providerClient = null;
    private final ContentResolver resolver;
    
    protected GlobalPref() {
        this.resolver = AppContext.getApp().getContentResolver();
    }
    
    public static GlobalPref getInstance() {
        return GlobalPrefHolder.instance;
    }
    
    public final boolean getBoolean(final String s, final boolean b) {
        final String value = this.queryValue(s);
        // An empty stored string counts as missing, so the default is returned.
        if (TextUtils.isEmpty((CharSequence)value)) {
            return b;
        }
        // Only "true", in any case, gives true, e.g. "yes" gives false.
        return Boolean.parseBoolean(value);
    }
    
    public final String getString(final String s, final String s2) {
        final String value = this.queryValue(s);
        if (TextUtils.isEmpty((CharSequence)value)) {
            return s2;
        }
        return value;
    }
    
    /**
     * Unlike getString, an empty stored value is returned rather than replaced by the default.
     */
    public final String getStringOrNull(final String s, final String s2) {
        final String value = this.queryValue(s);
        if (value == null) {
            return s2;
        }
        return value;
    }
    
    public final int getInt(final String s, final int n) {
        final String value = this.queryValue(s);
        int result = n;
        if (!TextUtils.isEmpty((CharSequence)value)) {
            try {
                // Unparsable text falls back to the default, e.g. "12a", or "2147483648", which
                // overflows int.
                result = Integer.parseInt(value);
                return result;
            }
            catch (Exception ex) {
                return n;
            }
            catch (NoSuchMethodError noSuchMethodError) {
                return n;
            }
        }
        return result;
    }
    
    public final long getLong(final String s, final long n) {
        final String value = this.queryValue(s);
        long result = n;
        if (!TextUtils.isEmpty((CharSequence)value)) {
            try {
                // Same fallback as getInt, e.g. "9x" gives the default.
                result = Long.parseLong(value);
                return result;
            }
            catch (Exception ex) {
                return n;
            }
        }
        return result;
    }
    
    private String queryValue(final String s) {
        String type = null;
        try {
            // The key becomes the path after CONFIG_URI, which is how the provider learns which
            // value to return through getType.
            final Uri withAppendedPath = Uri.withAppendedPath(PGConfigProvider.CONFIG_URI, s);
            ensureProviderClient(withAppendedPath);
            type = this.resolver.getType(withAppendedPath);
            return type;
        }
        catch (Exception ex) {
            DebugLog.error("[GlobalPref] queryProvider: " + ex.getMessage(), ex);
            // type is still null here, so the typed getters return their defaults.
            return type;
        }
    }
    
    public final void putString(final String s, final String s2) {
        this.updateValue(s, s2);
    }
    
    public final void putInt(final String s, final int i) {
        // Ints are stored as decimal text, e.g. 720 becomes "720", which getInt parses back.
        this.updateValue(s, new StringBuilder().append(i).toString());
    }
    
    public final void putLong(final String s, final long i) {
        this.updateValue(s, new StringBuilder().append(i).toString());
    }
    
    public final void putBoolean(final String s, final boolean b) {
        // Stored as "true" or "false", the forms getBoolean reads back.
        this.updateValue(s, new StringBuilder().append(b).toString());
    }
    
    private void updateValue(final String s, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("config_key", s);
        contentValues.put("config_value", s2);
        try {
            ensureProviderClient(PGConfigProvider.CONFIG_URI);
            // Any exception is logged and dropped, so callers cannot tell whether the value was
            // saved.
            this.resolver.insert(PGConfigProvider.CONFIG_URI, contentValues);
        }
        catch (Exception ex) {
            DebugLog.error("[GlobalPref] updateValue: " + ex.getMessage(), ex);
        }
    }
    
    // Acquires the provider client only once; later calls return right away.
    private static void ensureProviderClient(final Uri obj) {
        synchronized (GlobalPref.lock) {
            if (GlobalPref.initialized) {
                return;
            }
            // Set before the attempt, so an acquisition that fails is never retried.
            GlobalPref.initialized = true;
            try {
                // Only the Uri of the first call, whether a keyed read Uri or CONFIG_URI, is used
                // to acquire the client kept in providerClient.
                GlobalPref.providerClient = AppContext.getApp().getContentResolver().acquireContentProviderClient(obj);
            }
            catch (IncompatibleClassChangeError incompatibleClassChangeError) {
                // Ignored; queries go through the resolver either way.
            }
        }
    }
}
