/*
 * Wraps one preference key as a one-row, one-column cursor. The string is read once in the
 * constructor, so later writes to the key are not seen. Column 0 returns it, other columns return
 * null, and the numeric getters return 0.
 */
package com.gallevio.baselib.provider;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

/**
 * Internal single row cursor.
 */
final class PrefValueCursor extends AbstractCursor {

    private final String value;
    private final String key;

    PrefValueCursor(String key, SharedPreferences preferences) {
        this.key = key;
        // A key stored as a non-string type makes this read throw ClassCastException during
        // construction.
        this.value = preferences.getString(key, null);
    }

    @Override
    public final void close() {
        super.close();
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final double getDouble(int column) {
        return 0;
    }

    @Override
    public final float getFloat(int column) {
        return 0;
    }

    @Override
    public final int getInt(int column) {
        return 0;
    }

    @Override
    public final long getLong(int column) {
        return 0;
    }

    @Override
    public final short getShort(int column) {
        return 0;
    }

    @Override
    public final String getString(int column) {
        if (column == 0 ) {
            return value;
        }
        return null;
    }

    @Override
    public final boolean isNull(int column) {
        // True for any column other than 0, and for a missing key.
        return getString(column) == null;
    }

    @Override
    public final String[] getColumnNames() {
        return new String[] { key };
    }

}
