/*
 * Describes a downloaded filter whose files sit in a directory derived from its folder and
 * version, and lets it travel in a Parcel. The icon, single files and plain paths are all resolved
 * against FilterUtils.getDirPath(folder, version), so folder and version must be set before any of
 * those calls. writeToParcel and CREATOR share one field order, and getCategory turns the code
 * into a category number.
 */
package com.gallevio.imagelib.filter.filterinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevio.imagelib.resources.filter.FilterUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudFilterInfo implements IFilterInfo {

	public int type;
	/**
	 * entries, like intensity, strength and opacity below, is not written to the Parcel, so an
	 * instance rebuilt by CREATOR holds an empty list and zeros for them.
	 */
	public List<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();

	public int version;
	public String name;
	public String folder;
	public String fileName;
	public Bundle extras;

	public double intensity;
	public double strength;
	public double opacity;

	public String description;

	public int code;

	public CloudFilterInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Fields go out as code, type, version, name, folder, fileName, extras, description;
		// CREATOR reads them back in the same order, so any change must be made in both places.
		dest.writeInt(this.code);
		dest.writeInt(this.type);
		dest.writeInt(this.version);
		dest.writeString(this.name);
		dest.writeString(this.folder);
		dest.writeString(this.fileName);
		dest.writeBundle(this.extras);
		dest.writeString(this.description);
	}

	@Override
	public final int getType() {
		return type;
	}

	@Override
	public final String getName(Context context) {
		return name;
	}

	@Override
	public final Drawable getIcon(Context context) {
		// The directory path and fileName are joined by plain concatenation, so one of the two
		// must supply the separator.
		String file = FilterUtils.getDirPath(folder, version) + fileName;
		// try-with-resources closes the stream once the drawable is decoded; a missing or
		// unreadable file is logged and the method falls through to return null.
		try (FileInputStream is = new FileInputStream(file)) {
			Drawable d = Drawable.createFromStream(is, null);
			return d;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final Bitmap getBitmap(Context context) {
		// Cloud filters give no bitmap here, so callers must use getIcon or the files instead.
		return null;
	}

	/**
	 * Unlike getIcon, the returned stream is left open and the caller must close it; a missing
	 * file gives null.
	 */
	public final InputStream openFile(String path) {
		String file = FilterUtils.getDirPath(folder, version) + path;
		try {
			FileInputStream is = new FileInputStream(file);
			return is;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gives the same path openFile would open, without touching the file.
	 */
	public final String resolvePath(String path) {
		return FilterUtils.getDirPath(folder, version) + path;
	}

	// Maps a cloud filter code to its resource category; unknown codes map to themselves.
	@Override
	public final int getCategory() {
		// Example: code 10010 returns 700 and 10025 returns 1000, while 10009, which has no case,
		// falls to the end and returns 10009.
		switch (code) {
		case 10001:
			return 800;
		case 10002:
			return 801;
		case 10003:
			return 802;
		case 10004:
			return 803;
		case 10005:
			return 805;
		case 10006:
			return 806;
		case 10007:
			return 807;
		case 10008:
			return 808;
		case 10010:
			return 700;
		case 10011:
			return 701;
		case 10012:
			return 702;
		case 10013:
			return 703;
		case 10014:
			return 704;
		case 10015:
			return 705;
		case 10016:
			return 706;
		case 10017:
			return 707;
		case 10018:
			return 600;
		case 10019:
			return 601;
		case 10020:
			return 602;
		case 10021:
			return 603;
		case 10022:
			return 604;
		case 10023:
			return 605;
		case 10024:
			return 606;
		case 10025:
			return 1000;
		case 10026:
			return 1001;
		case 10027:
			return 1002;
		case 10028:
			return 1003;
		case 10029:
			return 1004;
		case 10030:
			return 1005;
		case 10031:
			return 1006;
		case 10032:
			return 1007;
		case 10033:
			return 1008;
		case 10034:
			return 1009;
		case 10035:
			return 1100;
		case 10036:
			return 1101;
		case 10037:
			return 1102;
		case 10038:
			return 1103;
		case 10039:
			return 1104;
		case 10040:
			return 1105;
		case 10041:
			return 1106;
		case 10042:
			return 1107;
		case 10043:
			return 1108;
		case 10044:
			return 1109;
		}
		return code;
	}

	public static final Parcelable.Creator<IFilterInfo> CREATOR = new Parcelable.Creator<IFilterInfo>() {
		@Override
		public IFilterInfo createFromParcel(final Parcel source) {
			CloudFilterInfo info = new CloudFilterInfo();
			// Reads fields in exactly the order writeToParcel wrote them; fields that were not
			// written keep their initializer values.
			info.code = source.readInt();
			info.type = source.readInt();
			info.version = source.readInt();
			info.name = source.readString();
			info.folder = source.readString();
			info.fileName = source.readString();
			info.extras = source.readBundle();
			info.description = source.readString();

			return info;
		}

		@Override
		public IFilterInfo[] newArray(final int size) {
			return new CloudFilterInfo[size];
		}
	};

}
