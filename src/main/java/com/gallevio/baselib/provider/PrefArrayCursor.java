/*
 * Exposes several preference keys through a cursor whose column names are the projection keys.
 * getString reads the column's key from the preferences at call time, so it reflects later writes,
 * while the numeric getters always return 0. The row count equals the number of keys, and no read
 * depends on the cursor position.
 */
package com.gallevio.baselib.provider;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

/**
 * Internal cursor over several preference keys.
 */
final class PrefArrayCursor extends AbstractCursor {

    private final String[] columns;
    private final SharedPreferences preferences;

    PrefArrayCursor(String[] projection, SharedPreferences preferences) {
        this.columns = new String[projection.length];
        // Copying the projection keeps later changes to the caller's array from altering the
        // columns.
        System.arraycopy(projection, 0, this.columns, 0, projection.length);
        this.preferences = preferences;
    }

    @Override
    public final void close() {
        super.close();
    }

    @Override
    public final int getCount() {
        return columns != null ? columns.length : 0;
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
        if (column >= columns.length) {
            new Exception("PGConfigCursor Column Out Of Index");
        }
        final String key = columns[column];
        // Only string values come back; a missing key gives null, and a key stored as another type
        // makes getString throw ClassCastException.
        return preferences.getString(key, null);
    }

    @Override
    public final boolean isNull(int column) {
        // Null means the key is absent from the file, not that its value is empty.
        return !preferences.contains(columns[column]);
    }

    @Override
    public final String[] getColumnNames() {
        return columns != null ? columns : null;
    }

}
