/*
 * Describes a built-in filter whose name and icon come from app resources, with a literal name
 * able to override the name resource. It travels in a Parcel, with writeToParcel and CREATOR
 * sharing one field order.
 */
package com.gallevio.imagelib.filter.filterinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import comroidapp.baselib.util.DebugLog;

public class LocalFilterInfo implements IFilterInfo {

	public int type;
	public int nameResId; // resource
	public String name;
	public int iconResId;
	public int category; // 效果所属分类

	public LocalFilterInfo() {
	}

	/**
	 * Argument order is type, icon id, name id, category, which differs from the order the fields
	 * are assigned in.
	 */
	public LocalFilterInfo(final int type, final int iconId, final int nameId,
			final int category) {
		this.category = category;
		this.type = type;
		this.iconResId = iconId;
		this.nameResId = nameId;
	}

	public LocalFilterInfo(final int iconId, final int category,
			final String name, final int nameId) {
		this.category = 1024;
		this.type = 0;
		this.iconResId = category;
		this.name = name;
	}

	/**
	 * Leaves name null and the resource ids and category at zero, so getName looks up resource id
	 * 0 unless name is set later.
	 */
	public LocalFilterInfo(final int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// nameResId is written last so getName can still resolve it after a round trip.
		dest.writeInt(this.type);
		dest.writeInt(this.iconResId);
		dest.writeString(this.name);
		dest.writeInt(this.category);
		dest.writeInt(this.nameResId);

	}

	@Override
	public final int getType() {
		return type;
	}

	@Override
	public final String getName(Context context) {
		// A non-empty literal name wins; only a null or empty one falls back to the nameResId
		// lookup.
		if (!TextUtils.isEmpty(name))
			return name;
		// A missing resource or a null context both end in a logged message and a null result
		// rather than an exception.
		try {
			return context.getString(nameResId);
		} catch (Resources.NotFoundException e) {
			DebugLog.log(" Resources.NotFoundException ");
			return null;
		} catch (NullPointerException e) {
			DebugLog.log(" context NullPointerException ");
			return null;
		}
	}

	@Override
	public final Drawable getIcon(Context context) {
		// Unlike getName, a missing icon resource is not caught here, so the lookup throws.
		return context.getResources().getDrawable(iconResId);
	}

	@Override
	public final Bitmap getBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), iconResId);
	}

	@Override
	public final int getCategory() {
		return category;
	}

	public static final Parcelable.Creator<IFilterInfo> CREATOR = new Parcelable.Creator<IFilterInfo>() {
		@Override
		public IFilterInfo createFromParcel(final Parcel source) {
			LocalFilterInfo info = new LocalFilterInfo();
			// Reads type, iconResId, name, category, nameResId, the same order writeToParcel uses;
			// both must change together.
			info.type = source.readInt();
			info.iconResId = source.readInt();
			info.name = source.readString();
			info.category = source.readInt();
			info.nameResId = source.readInt();
			return info;
		}

		@Override
		public IFilterInfo[] newArray(final int size) {
			return new LocalFilterInfo[size];
		}
	};

}
