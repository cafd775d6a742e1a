/*
 * Common contract for filters that can be parcelled and give a type, display name, icon, bitmap
 * and category.
 */
package com.gallevio.imagelib.filter.filterinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public interface IFilterInfo extends Parcelable {
	int getType();

	String getName(final Context context);

	Drawable getIcon(final Context context);

	Bitmap getBitmap(final Context context);

	int getCategory();
}
