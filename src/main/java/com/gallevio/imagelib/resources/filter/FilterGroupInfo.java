/*
 * Describes one filter group in one of three kinds: a built-in local group made from resource ids
 * and a filter array, a cloud group filled from server JSON by parseJsonForFilterGroupInfo, or a
 * store-entry placeholder with only an id and a name resource. The private dataType field records
 * the kind, and the name, icon and color getters branch on it. The group also holds its filters
 * and the selected filter. writeToParcel and CREATOR move all of this across a Parcel in one fixed
 * field order.
 */
package com.gallevio.imagelib.resources.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FilterGroupInfo extends BaseResourcesInfo {

    /**
     * Values of dataType. The no-argument constructor leaves it at 0, which matches none of them,
     * so isLocal, isCloudData and isStoreEntry all return false until parsing or unparceling sets
     * it.
     */
    private static final int DATA_TYPE_LOCAL = 1;
    private static final int DATA_TYPE_CLOUD = 2;
    private static final int DATA_TYPE_STOREENTRY = 3;

    public static final int FILTER_BASE_MATH = 1;

    /**
     * String resource id for the name of local and store-entry groups, read by getNameText.
     */
    public int nateiveNameId;

    public int nativeBackgroundId;

    public String name;
    public String bannerUrl;
    /**
     * Preview image URLs that the parser builds from the server's base URL and count.
     */
    public String[] previewUrl;
    int dataType;
    public int backgroundColor;
    public int barBgcolor;
    public int filter_math;

    /**
     * Transient, so Java serialization and Gson's default settings skip it, but it is still
     * written to and read from the Parcel.
     */
    protected transient IFilterInfo[] mFilterInfoArray;

    public static final Parcelable.Creator<FilterGroupInfo> CREATOR = new Parcelable.Creator<FilterGroupInfo>() {
        @Override
        public FilterGroupInfo[] newArray(int size) {
            return new FilterGroupInfo[size];
        }

        @Override
        public FilterGroupInfo createFromParcel(Parcel source) {
            // Reads the fields in exactly the order writeToParcel writes them, base fields first.
            // Adding or moving a field in only one of the two places shifts every later value.
            FilterGroupInfo groupInfo = new FilterGroupInfo();
            groupInfo.baseCreateFromParcel(source);
            groupInfo.nateiveNameId = source.readInt();
            groupInfo.nativeIconId = source.readInt();
            groupInfo.nativeBackgroundId = source.readInt();
            groupInfo.name = source.readString();
            groupInfo.logoUrl = source.readString();
            groupInfo.backgroundColor = source.readInt();
            groupInfo.filter_math = source.readInt();
            groupInfo.bannerUrl = source.readString();
            groupInfo.selFilterInfo = source.readParcelable(IFilterInfo.class.getClassLoader());
            Parcelable[] infoArray = source.readParcelableArray(IFilterInfo.class.getClassLoader());
            if (infoArray != null) {
                // readParcelableArray returns Parcelable[], so the elements are copied into a
                // typed IFilterInfo[]. A null array leaves mFilterInfoArray null.
                groupInfo.mFilterInfoArray = Arrays.copyOf(infoArray, infoArray.length, IFilterInfo[].class);
            }
            groupInfo.previewUrl = source.createStringArray();
            groupInfo.dataType = source.readInt();
            groupInfo.barBgcolor = source.readInt();
            return groupInfo;
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(nateiveNameId);
        dest.writeInt(nativeIconId);
        dest.writeInt(nativeBackgroundId);
        dest.writeString(name);
        dest.writeString(logoUrl);
        dest.writeInt(backgroundColor);
        dest.writeInt(filter_math);
        dest.writeString(bannerUrl);
        dest.writeParcelable(selFilterInfo, flags);
        dest.writeParcelableArray(mFilterInfoArray, flags);
        dest.writeStringArray(previewUrl);
        dest.writeInt(dataType);
        dest.writeInt(barBgcolor);
    }

    /**
     * Maps a JSON group onto groupInfo, or onto a new instance when groupInfo is null, and marks
     * it as cloud data. Returns null when the JSON is null, when Gson can't parse it, or when the
     * preview base URL can't be URL-decoded.
     */
    public static FilterGroupInfo parseJsonForFilterGroupInfo(JSONObject jsonObject, FilterGroupInfo groupInfo, boolean varMathVisible) {
        if (jsonObject == null) {
            return null;
        }
        FilterGroupBean filterGroupBean = null;
        try {
            filterGroupBean = new Gson().fromJson(jsonObject.toString(), FilterGroupBean.class);
            // A syntax error leaves filterGroupBean null, and the method then returns null below,
            // even when a groupInfo was passed in.
            if (groupInfo == null) {
                groupInfo = new FilterGroupInfo();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (filterGroupBean != null && groupInfo != null) {
            groupInfo.id = String.valueOf(filterGroupBean.getId());
            groupInfo.name = filterGroupBean.getName();
            // Empty icon, banner and archive-path strings are stored as null rather than as empty
            // strings.
            groupInfo.logoUrl = TextUtils.isEmpty(filterGroupBean.getIcon()) ? null : filterGroupBean.getIcon();
            groupInfo.bannerUrl = TextUtils.isEmpty(filterGroupBean.getBanner())? null : filterGroupBean.getBanner();
            groupInfo.packageName = filterGroupBean.getPkgName();
            groupInfo.archivesUrl = TextUtils.isEmpty(filterGroupBean.getPath()) ? null : filterGroupBean.getPath();
            groupInfo.versionCode = filterGroupBean.getVersion();
            groupInfo.archivesSize = filterGroupBean.getPkg_size();
            groupInfo.price = String.valueOf(filterGroupBean.getPrice());
            // A price string other than "0", such as "1.99", becomes "USD $ 1.99". A price of "0"
            // or an empty price gives an empty string.
            groupInfo.localPrice = (!TextUtils.isEmpty(groupInfo.price) && !"0".equals(groupInfo
                    .price)) ? String.format("USD $ %s", groupInfo.price) : "";
            groupInfo.product_id = filterGroupBean.getProduct_id();
            groupInfo.valueType = filterGroupBean.getType();
            groupInfo.type = filterGroupBean.getIs_new() > 0 ? 2 : 1;
            // A group the server marks local gets archieveState 3, which isInstall counts as
            // installed, and its lockState is left alone. Otherwise lockState follows valueType, 0
            // giving 2 and 1 giving 3, and any other valueType leaves it unchanged.
            if (filterGroupBean.getIs_local() > 0) {
                groupInfo.archieveState = 3;
            } else {
                switch (groupInfo.valueType) {
                    case 0:
                        groupInfo.lockState = 2;
                        break;
                    case 1:
                        groupInfo.lockState = 3;
                        break;
                }
            }

            groupInfo.filter_math = filterGroupBean.getAlgorithm();
            groupInfo.dataType = DATA_TYPE_CLOUD;

            // White is the default, and it is kept when the server sends no bar color or when
            // Color.parseColor throws on it.
            groupInfo.barBgcolor = Color.WHITE;

            if (!TextUtils.isEmpty(filterGroupBean.getBarBgcolor())) {
                try {
                    int colorBgInt = Color.parseColor(filterGroupBean.getBarBgcolor());
                    groupInfo.barBgcolor = colorBgInt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (filterGroupBean.getPreview() != null) {
                try {
                    // A missing or unparsable preview bgcolor makes parseColor throw, and the
                    // catch falls back to white.
                    groupInfo.backgroundColor = Color.parseColor(filterGroupBean.getPreview().getBgcolor());
                } catch (Exception e) {
                    groupInfo.backgroundColor = Color.WHITE;
                }

                int size = filterGroupBean.getPreview().getCount();
                String basePrevUrl = filterGroupBean.getPreview().getBase_url();
                // Previews are built only when the count is positive and the base URL is
                // non-empty; otherwise previewUrl keeps whatever value it had.
                if (size > 0 && !TextUtils.isEmpty(basePrevUrl)) {
                    try {
                        basePrevUrl = URLDecoder.decode(basePrevUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }

                    groupInfo.previewUrl = new String[size];
                    for (int i = 0; i < size; i++) {
                        // Numbers 1 to 9 are zero-padded to two digits. A count of 12 with base
                        // "p/" gives "p/01.png" through "p/09.png", then "p/10.png" to "p/12.png".
                        // Locale.US keeps the digits ASCII.
                        String pl = i < 9 ? "%s%02d.png" : "%s%d.png";
                        groupInfo.previewUrl[i] = String.format(Locale.US, pl, basePrevUrl, i + 1);
                    }
                }
            }
        } else {
            return null;
        }
        return groupInfo;
    }

    public FilterGroupInfo() {
        super(4);
    }

    /**
     * Store-entry placeholder. Only the id and a name resource are set, so getIconRes returns null
     * and getNameBgColor returns 0.
     */
    public FilterGroupInfo(int id, int name) {
        super(4);
        this.id = String.valueOf(id);
        this.nateiveNameId = name;
        this.dataType = DATA_TYPE_STOREENTRY;
    }

    /**
     * Built-in group. packageName reuses the id string, and archieveState 3 makes isInstall true
     * without any download.
     */
    public FilterGroupInfo(int name, int icon, int background, IFilterInfo[] list, int id) {
        super(4);
        this.id = String.valueOf(id);
        nateiveNameId = name;
        nativeIconId = icon;
        nativeBackgroundId = background;
        mFilterInfoArray = list;
        packageName = this.id;
        archieveState = 3;
        dataType = DATA_TYPE_LOCAL;
    }

    /**
     * Local and store-entry groups resolve nateiveNameId through resources, cloud groups return
     * the server name, and an unset dataType gives null.
     */
    public String getNameText(Context context) {
        if (isLocal()) {
            return context.getResources().getString(nateiveNameId);
        }

        if (isCloudData()) {
            return name;
        }

        if (isStoreEntry()) {
            return context.getResources().getString(nateiveNameId);
        }

        return null;
    }

    public String getPkgName(){
        return packageName;
    }

    /**
     * Gives a resolved color resource for local groups, the parsed barBgcolor for cloud groups,
     * and 0 for anything else.
     */
    public int getNameBgColor(Context context) {
        if (isLocal()) {
            return context.getResources().getColor(nativeBackgroundId);
        }

        if (isCloudData()) {
            return barBgcolor;
        }
        return 0;
    }

    public List<IFilterInfo> getFilterInfoList() {
        if (mFilterInfoArray != null) {
            // Arrays.asList gives a fixed-size view backed by the array, so set writes through,
            // while add and remove throw UnsupportedOperationException.
            return Arrays.asList(mFilterInfoArray);
        }

        return null;
    }

    transient IFilterInfo selFilterInfo;

    public void setSelFilterInfo(IFilterInfo selFilterInfo) {
        this.selFilterInfo = selFilterInfo;
    }

    public IFilterInfo getSelFilterInfo() {
        return selFilterInfo;
    }

    /**
     * Finds the selection by comparing getCategory values, not by identity, and returns the first
     * matching index. With no selection, no array or no match it returns 0, which is the same
     * result as a match in the first slot.
     */
    public int getSelFilterNum() {
        if (selFilterInfo != null && mFilterInfoArray != null) {
            int size = mFilterInfoArray.length;
            for (int i = 0; i < size; i++) {
                if (mFilterInfoArray[i].getCategory() == selFilterInfo.getCategory()) {
                    return i;
                }
            }
        }

        return 0;
    }

    public IFilterInfo getSelFilterByIndex(int position) {
        IFilterInfo info = mFilterInfoArray[position];
        return info;
    }

    public void setId(long id) {
        this.id = String.valueOf(id);
    }

    public long getId() {
        // Long.valueOf throws NumberFormatException if id is not numeric; the constructors and
        // setId store a decimal string.
        return Long.valueOf(id);
    }

    public boolean isStoreEntry() {
        return dataType == DATA_TYPE_STOREENTRY;
    }

    public boolean isLocal() {
        return dataType == DATA_TYPE_LOCAL;
    }

    public boolean isCloudData() {
        return dataType == DATA_TYPE_CLOUD;
    }

    /**
     * Returns an Integer drawable resource id for local groups, the logo URL String for cloud
     * groups, and null otherwise, so callers must check the runtime type.
     */
    public Object getIconRes() {
        if (isLocal()) {
            return nativeIconId;
        }

        if (isCloudData()) {
            return logoUrl;
        }

        return null;
    }

    public void setFilterInfoArray(IFilterInfo[] array) {
        this.mFilterInfoArray = array;
    }

    /**
     * Returns -1 when no array is set, which keeps that case apart from an empty array's 0.
     */
    public int getFilterInfoCount() {
        if (mFilterInfoArray != null) {
            return mFilterInfoArray.length;
        } else {
            return -1;
        }
    }

    public boolean isNew() {
        return type == 2;
    }

    /**
     * Treats archieveState 2, set by FilterGroupList after FilterUtils.isValid, and 3, used for
     * built-in or server-local groups, as installed.
     */
    public boolean isInstall() {
        return archieveState == 3 || archieveState == 2;
    }

    public boolean isSupport() {

        return filter_math <= FILTER_BASE_MATH;

    }

    public boolean isPreviewAvailable() {
        return previewUrl != null && previewUrl.length > 0;
    }
}
