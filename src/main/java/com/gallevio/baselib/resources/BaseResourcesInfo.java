/*
 * Holds the shared state of a downloadable resource: identity, archive location and URL, pricing,
 * and integer codes for state, type, lock state, value type and kind. Equality and hashing use
 * only id, versionCode and packageName, so list lookups compare by those three. Subclasses parcel
 * the base fields with writeToParcel and read them back with baseCreateFromParcel. The static
 * helpers decide which resources count as free and filter lists down to those.
 */
package com.gallevio.baselib.resources;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Base data of a downloadable resource.
 */
public abstract class BaseResourcesInfo implements Parcelable{

    /**
     * archieveState takes a RESOURCE_STATE_* code and type takes a RESOURCE_TYPE_* code.
     */
    public int                          archieveState = RESOURCE_STATE_NULL;
    public int                          type = RESOURCE_TYPE_COMMON;

    /**
     * Takes a RESOURCE_LOCKED_* code.
     */
    public int                          lockState = RESOURCE_LOCKED_NULL;

    public String                       id;
    public int                          versionCode;
    public String                       packageName;
    public String                       archivesPath;
    public String                       archivesUrl;
    public int                          archivesSize;
    public String[]                     archivesContent;
    public String                       logoUrl;
    public String                       author;
    public int                          nativeIconId;
    public boolean                      isMaterial;
    /**
     * -1 matches none of the VALUETYPE_* codes, so a fresh object counts as neither free nor
     * free-unlocked.
     */
    public int                          valueType = -1;
    public String                       product_id;
    public String                       price;
    public String                       localPrice;

    /**
     * Set by ResourceStore.addItem when the item is saved; it is not parceled.
     */
    public long                         downLoadTime;
    public static final int             RESOURCE_TYPE_COMMON = 1;
    public static final int             RESOURCE_TYPE_NEW = 2;
    public static final int             RESOURCE_TYPE_HOT = 3;
    public static final int             RESOURCE_TYPE_DISCOUNT = 4;

    public static final int             RESOURCE_LOCKED_NULL = 1;
    public static final int             RESOURCE_LOCKED_WITH_AD = 2;
    public static final int             RESOURCE_LOCKED_WITH_MONEY = 3;
    public static final int             RESOURCE_LOCKED_AD_UNLOCKED = 4;
    public static final int             RESOURCE_LOCKED_MONEY_UNLOCKED = 5;
    public static final int             RESOURCE_LOCKED_WITH_EVENT = 6;
    public static final int             RESOURCE_LOCKED_EVENT_UNLOCKED = 7;

    public static final int             RESOURCE_STATE_NULL = -1;
    public static final int             RESOURCE_STATE_NEED_DOWNLOAD = 1;
    public static final int             RESOURCE_STATE_OK = 2;
    public static final int             RESOURCE_STATE_NATIVE_EXISTS = 3;
    public static final int             RESOURCE_STATE_OUT_OF_DATE = 4;
    public static final int             RESOURCE_STATE_BROKEN = 5;
    
    /**
     * Takes a RESOURCE_KIND_* code, set by the constructor.
     */
    public int                          resourceKind;
    public static final int             RESOURCE_KIND_STICKER = 1;
    public static final int             RESOURCE_KIND_BACKGROUND = 2;
    public static final int             RESOURCE_KIND_FACESTICKER = 3;
    public static final int             RESOURCE_KIND_FILTER = 4;
    public static final int             RESOURCE_KIND_MUSIC = 5;
    public static final int             RESOURCE_KIND_POSTER = 6;
    
    public static final boolean         RESOURCE_FOR_LITE_ONLY_FREE = true; 

    public static final int             VALUETYPE_COMMON = 0;
    public static final int             VALUETYPE_PAID = 1;
    public static final int             VALUETYPE_PREMIUM = 2;
    public static final int             VALUETYPE_SECRET = 3;
    public static final int             VALUETYPE_FREE = 4;

    public BaseResourcesInfo(int kind){
        resourceKind = kind;
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = (id != null  ? id.hashCode() : 0);
        result = 31 * result + versionCode;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseResourcesInfo that = (BaseResourcesInfo) o;

        if (versionCode != that.versionCode) return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        return !(packageName != null ? !packageName.equals(that.packageName) : that.packageName != null);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // archivesSize, logoUrl, author, nativeIconId, isMaterial and downLoadTime are not
        // written, so they come back as defaults after a parcel round trip.
        dest.writeInt(resourceKind);
        dest.writeInt(archieveState);
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeInt(versionCode);
        dest.writeString(packageName);
        dest.writeString(archivesPath);
        dest.writeString(archivesUrl);
        dest.writeStringArray(archivesContent);
        dest.writeInt(valueType);
        dest.writeString(price);
        dest.writeString(product_id);
        dest.writeString(localPrice);
        dest.writeInt(lockState);
    }
    
    /**
     * Must read in exactly the order writeToParcel writes; a new field has to be added at the same
     * position in both.
     */
    public void baseCreateFromParcel(Parcel in) {
        resourceKind = in.readInt();
        archieveState = in.readInt();
        type = in.readInt();
        id = in.readString();
        versionCode = in.readInt();
        packageName = in.readString();
        archivesPath = in.readString();
        archivesUrl = in.readString();
        archivesContent = in.createStringArray();
        valueType = in.readInt();
        price = in.readString();
        product_id = in.readString();
        localPrice = in.readString();
        lockState = in.readInt();
    }

    @Override
    public String toString() {
        return "BaseResourcesInfo{" +
            "archieveState=" + archieveState +
            ", type=" + type +
            ", lockState=" + lockState +
            ", id='" + id + '\'' +
            ", versionCode=" + versionCode +
            ", packageName='" + packageName + '\'' +
            ", archivesPath='" + archivesPath + '\'' +
            ", archivesUrl='" + archivesUrl + '\'' +
            ", archivesSize=" + archivesSize +
            ", archivesContent=" + Arrays.toString(archivesContent) +
            ", logoUrl='" + logoUrl + '\'' +
            ", author='" + author + '\'' +
            ", nativeIconId=" + nativeIconId +
            ", isMaterial=" + isMaterial +
            ", valueType=" + valueType +
            ", product_id='" + product_id + '\'' +
            ", price='" + price + '\'' +
            ", localPrice='" + localPrice + '\'' +
            ", downLoadTime=" + downLoadTime +
            ", resourceKind=" + resourceKind +
            '}';
    }

    /**
     * True for common-value resources whose lock state is one of the listed codes, which leaves
     * out RESOURCE_LOCKED_WITH_MONEY; e.g. valueType 0 with lockState 2 counts as free, while
     * lockState 3 does not.
     */
    public static boolean isFreeUnlockedResource(BaseResourcesInfo info){
        return info.valueType == BaseResourcesInfo.VALUETYPE_COMMON && 
                (info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED || 
                info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_EVENT_UNLOCKED || 
                info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_NULL || 
                info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD ||
                info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_EVENT ||
                info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED);
    }
    
    public static boolean isFreeResource(BaseResourcesInfo info){
        return info.valueType == BaseResourcesInfo.VALUETYPE_FREE;
       }
    
    /**
     * Returns true for items to drop: null ones and those neither free nor free-unlocked.
     */
    public static boolean filterResourceItem(BaseResourcesInfo item) {
        if(item == null){
            return true;
        }
        
        if(isFreeResource(item) || isFreeUnlockedResource(item)){
            return false;
        }
        return true;
    }

    public static void applyFilter(List<? extends BaseResourcesInfo> datas) {
        try {
            if (datas != null && datas.size() > 0) {
                // Walking from the end keeps the remaining indexes valid after remove(i); e.g.
                // [free, paid, free] removes index 1, then keeps index 0.
                for (int i = datas.size() - 1; i >= 0; i--) {
                    // A null element throws here, and any exception ends the pass silently,
                    // leaving earlier removals in place.
                    if (!(isFreeResource(datas.get(i)) || isFreeUnlockedResource(datas.get(i)))) {
                        datas.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }
}
