package com.gallevio.baselib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Exposes the global preference file as a key/value config store.
 * <p>
 * <ul>
 * <li>uri:<b>content://com.photogrid.lite.config</b></li>
 * <li>Query ; returns the values of the projection keys</li>
 * <li>getType ; returns the value stored under the last path segment</li>
 * <li>Insert ; stores config_key / config_value, returns null</li>
 * <li>Update and Delete ; do nothing, return 0</li>
 * </ul>
 */
public class PGConfigProvider extends ContentProvider {
    public static final Uri CONFIG_URI = Uri.parse("content://com.photogrid.lite.config");
    private ConfigStore store;

    @Override
    public boolean onCreate() {
        store = ConfigStore.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (store != null) {
            return store.createCursor(projection);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String key = uri.getLastPathSegment();
        if (store != null) {
            return store.get(key);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = (String) values.get("config_key");
        String value = (String) values.get("config_value");
        if (store != null) {
            store.put(key, value);
        }
        if (key.equals("unhandled_app_list")) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
