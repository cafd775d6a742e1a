/*
 * Mutable holder pairing report values with an integer type and a key.
 */
package com.cm.base.infoc.c;

import android.content.ContentValues;

public final class ReportRecord {

    public ContentValues values;

    public int type;

    public String key;
}
