/*
 * Describes one face sticker on top of the base resource fields: its archive location and state,
 * icons, time-limit details and localized names. parseJsonForFaceSticker fills an object from one
 * package entry of the list JSON, deriving type, lock state and archive state from that entry and
 * from the local disk. getDisplayNanme then picks a name for the current locale. The Parcelable
 * pair writes and reads the extra fields in one fixed order.
 */
package com.gallevio.imagelib.resources.facesticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.cyberagent.android.gpuimage.face.DefaultFaceStickerHelper;

import org.json.JSONObject;

/**
 * Face Sticker 的描述信息实体
 */
public class FaceStickerInfo extends BaseResourcesInfo {

    /**
     * Values of both timeLimit and the unlockType key; 1 marks a time-limited sticker.
     */
    public static final int INFO_LIMIT_DEFAULT = 0;
    public static final int INFO_TIME_LIMIT = 1;

    /**
     * Keys come from the JSON name object; getDisplayNanme looks them up by lower-case country
     * code, then "en", then "default".
     */
    public HashMap<String, String> displayNameMap = new HashMap<String, String>();
    public boolean hasFreeCrop;
    public boolean has3DSticker;
    public boolean hasDigFace;

    public String localPath;

    public int hasVoice;

    public int timeLimit; //是否为限时文件
    public String big225IconUrl;
    public String timeLimitBgColor;
    public String limitEndTime;

    {
        // Stickers carry no price: they are common resources, which the free-only filter keeps.
        valueType = VALUETYPE_COMMON;
    }

    public FaceStickerInfo() {
        super(3);
    }

    /**
     * Marks the sticker as ready (state 3), so isDownloaded accepts it without touching the disk;
     * packageName equals id.
     */
    public FaceStickerInfo(String id, String downloadUrl, String logoUrl) {
        super(3);
        this.archieveState = 3;
        this.id = id;
        this.packageName = id;
        this.archivesPath = downloadUrl;
        this.logoUrl = logoUrl;
        this.hasFreeCrop = true;
        this.has3DSticker = false;
        this.timeLimit = INFO_LIMIT_DEFAULT;
    }

    /**
     * id takes the first argument while packageName takes the folder name, so getPackageDir
     * resolves this sticker by folder rather than by id.
     */
    public FaceStickerInfo(String packageName, String folderName, int nativeIconId) {
        super(3);
        this.id = packageName;
        this.packageName = folderName;
        this.nativeIconId = nativeIconId;
        this.archieveState = 3;
        this.hasVoice = 0;
        this.timeLimit = INFO_LIMIT_DEFAULT;
    }

    /**
     * The write order must match createFromParcel exactly. Fields not written, such as
     * hasFreeCrop, has3DSticker and hasDigFace, come back with their default values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logoUrl);
        dest.writeString(author);
        dest.writeInt(nativeIconId);
        dest.writeInt(hasVoice);
        dest.writeString(localPath);
        dest.writeInt(timeLimit);
        dest.writeMap(displayNameMap);
        dest.writeString(big225IconUrl);
        dest.writeString(timeLimitBgColor);
        dest.writeString(limitEndTime);
    }

    public static final Parcelable.Creator<FaceStickerInfo> CREATOR = new Parcelable.Creator<FaceStickerInfo>() {
        public FaceStickerInfo createFromParcel(Parcel source) {
            FaceStickerInfo info = new FaceStickerInfo();
            info.baseCreateFromParcel(source);
            info.logoUrl = source.readString();
            info.author = source.readString();
            info.nativeIconId = source.readInt();
            info.hasVoice = source.readInt();
            info.localPath = source.readString();
            info.timeLimit = source.readInt();
            // readHashMap returns an untyped map, which is assigned without a check to the String
            // map.
            info.displayNameMap = source.readHashMap(HashMap.class.getClassLoader());
            info.big225IconUrl = source.readString();
            info.timeLimitBgColor = source.readString();
            info.limitEndTime = source.readString();
            return info;
        }

        public FaceStickerInfo[] newArray(int size) {
            return new FaceStickerInfo[size];
        }
    };

    /**
     * Returns null only for a null object. A passed-in faceStickerInfo is filled in place and
     * returned, so its existing name entries stay and matching keys are overwritten.
     */
    public static FaceStickerInfo parseJsonForFaceSticker(JSONObject jsonObject, FaceStickerInfo faceStickerInfo, boolean isFreeStickerList) {
        if (jsonObject == null) {
            return null;
        }

        FaceStickerInfo sticker = faceStickerInfo == null ? new FaceStickerInfo() : faceStickerInfo;

        sticker.id = jsonObject.optString("identifier");
        sticker.author = jsonObject.optString("author");
        sticker.packageName = jsonObject.optString("identifier");
        int pinned = jsonObject.optInt("pinned");
        // Pinned entries get type 2 and all others type 1; FaceStickerList places type 2 ahead of
        // type 1.
        sticker.type = (pinned == 1 ? 2 : 1);
        sticker.archivesUrl = jsonObject.optString("path");
        sticker.archivesSize = jsonObject.optInt("zip_size");
        JSONObject iconsObject = jsonObject.optJSONObject("icons");
        if (iconsObject != null) {
            sticker.logoUrl = iconsObject.optString("url_165");
            sticker.big225IconUrl = iconsObject.optString("url_225");
        }
        sticker.archivesUrl = jsonObject.optString("path");
        sticker.timeLimitBgColor = jsonObject.optString("time_limit_background_color");
        sticker.limitEndTime = jsonObject.optString("endTime");
        // Only unlockType 1 sets lockState to 2; any other value leaves lockState as it was.
        int limitType = jsonObject.optInt("unlockType", INFO_LIMIT_DEFAULT);
        if (limitType == INFO_TIME_LIMIT) {
            sticker.lockState = 2;
        }
        // archivesPath holds the local package folder, while archivesUrl holds the remote zip.
        sticker.archivesPath = FaceStickerFiles.getPackageDir(sticker.packageName);

        // The state is chosen in order: a localPath, which is set only on a caller-supplied
        // object, or a built-in sticker gives 3; an existing package folder gives 2; otherwise 1.
        // For example, an id that is not built in but whose folder exists gets 2.
        if (!TextUtils.isEmpty(sticker.localPath)) {
            sticker.archieveState = 3;
        } else if (DefaultFaceStickerHelper.isLocalSticker(sticker.id)) {
            sticker.archieveState = 3;
        } else if (FaceStickerFiles.isDownloaded(sticker, false)) {
            sticker.archieveState = 2;
        } else {
            sticker.archieveState = 1;
        }

        sticker.hasVoice = jsonObject.optInt("isVoice", 0);
        sticker.timeLimit = jsonObject.optInt("timeLimit", INFO_LIMIT_DEFAULT);

        JSONObject nameObject = jsonObject.optJSONObject("name");
        if (nameObject != null) {
            Iterator<String> it = nameObject.keys();

            while (it.hasNext()) {
                String key = String.valueOf(it.next());

                // optString turns non-string values into their text form, so they are stored as
                // names too.
                String name = nameObject.optString(key);
                if (key != null && name != null) {
                    sticker.displayNameMap.put(key, name);
                }
            }
        }

        return sticker;
    }

    /**
     * Lookup order: the locale's lower-cased country, then "en", then "default", then packageName
     * when the chosen entry is empty or missing. With country "FR" and a map of {en: "Cat"} the
     * result is "Cat"; with {default: ""} it is packageName.
     */
    public String getDisplayNanme() {
        String country = DateUtils.getLocale().getCountry().toLowerCase();
        if (country == null || !displayNameMap.containsKey(country)) {
            country = "en";
        }

        country = displayNameMap.containsKey(country) ? country : "default";
        String name = displayNameMap.get(country);
        if (TextUtils.isEmpty(name)) {
            name = packageName;
        }

        return name;
    }
}
