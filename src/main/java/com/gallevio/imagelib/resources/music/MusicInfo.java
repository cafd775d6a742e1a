/*
 * Parcelable description of one downloadable music package, built from a server JSON entry.
 * fromJson rejects names that would place the package outside the music folder, maps the pinned
 * and unlock flags to type and lockState, and sets archieveState by whether the package directory
 * already exists. The parcel creator reads the extra fields in the same order that writeToParcel
 * writes them after the base fields.
 */
package com.gallevio.imagelib.resources.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevio.baselib.resources.BaseResourcesInfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MusicInfo extends BaseResourcesInfo {
	public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
		@Override
		public MusicInfo createFromParcel(Parcel parcel) {
			MusicInfo mi = new MusicInfo();
			mi.baseCreateFromParcel(parcel);
			// The read order must mirror writeToParcel: base fields first, then logoUrl, author
			// and nativeIconId.
			mi.logoUrl = parcel.readString();
			mi.author = parcel.readString();
			mi.nativeIconId = parcel.readInt();
			return mi;
		}

		@Override
		public MusicInfo[] newArray(int size) {
			return new MusicInfo[size];
		}

	};

	{
		// Music carries no price: it is a common resource, which the free-only filter keeps.
		valueType = VALUETYPE_COMMON;
	}

	public MusicInfo() {
		super(5);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(logoUrl);
		dest.writeString(author);
		dest.writeInt(nativeIconId);
	}

	public MusicInfo(String id, String packageName, int nativeIconId){
		super(5);
		this.id = id;
		this.packageName = packageName;
		this.nativeIconId = nativeIconId;
		this.archieveState = 3;
	}

	public static MusicInfo fromJson(JSONObject json, MusicInfo parentOfPinnedItem) {
		if (json == null) {
			return null;
		}

		MusicInfo info = new MusicInfo();

		info.id = json.optString("id");
		info.packageName = json.optString("name");
		// The containment check runs before any other field is read, so an entry named like "../x"
		// yields null and the caller drops it.
		if (!isInsideMusicDir(info.packageName)) {
			return null;
		}

		// type 2 marks a pinned item, 1 a simple one
		if (json.optInt("pinned") == 1) {
			info.type = 2;
		} else {
			info.type = 1;
		}

		info.archivesUrl = json.optString("path");
		info.archivesSize = json.optInt("zip_size");
		info.logoUrl = json.optString("icons");

		// Only unlockType 1 sets lockState 2; any other value leaves the base class default.
		if(json.optInt("unlockType", 0) == 1) {
			info.lockState = 2;
		}

		info.archivesPath = MusicUtils.getDirPath(info.packageName);

		// With verifyContent false, only the directory's existence decides the state: present
		// gives 2, absent gives 1.
		if(MusicUtils.isValid(info, false)) {
			info.archieveState = 2;
		}else {
			info.archieveState = 1;
		}

		return info;
	}

	private static boolean isInsideMusicDir(String packageName) {
		try {
			String base = new File(MusicUtils.DIR).getCanonicalPath();
			String dir = new File(MusicUtils.getDirPath(packageName)).getCanonicalPath();
			// Equality with the base is accepted, so an empty name, which resolves to the music
			// folder itself, passes.
			return dir.equals(base) || dir.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
