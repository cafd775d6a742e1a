package com.gallevio.photogrid.resources;

import android.text.TextUtils;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

/**
 * What a store cell shows of a resource: its name, its "new" badge, and whether its files are on the
 * device (downloaded, or built into the app).
 */
public final class ResourceStatus {
    private ResourceStatus() {
    }

    /** A sticker's or filter pack's display name; music and templates are named by their package name. */
    public static String displayName(BaseResourcesInfo info) {
        if (info instanceof FaceStickerInfo) {
            return ((FaceStickerInfo) info).getDisplayNanme();
        }
        return info instanceof FilterGroupInfo && !TextUtils.isEmpty(((FilterGroupInfo) info).name) ? ((FilterGroupInfo) info).name : info.packageName;
    }

    public static boolean isNew(BaseResourcesInfo info) {
        return info.type == BaseResourcesInfo.RESOURCE_TYPE_NEW;
    }

    public static boolean isDownloaded(BaseResourcesInfo info) {
        return info.archieveState == BaseResourcesInfo.RESOURCE_STATE_OK
                || info.archieveState == BaseResourcesInfo.RESOURCE_STATE_NATIVE_EXISTS;
    }
}
