package com.gallevio.photogrid.resources;

import com.gallevio.baselib.resources.BaseResourcesInfo;

/**
 * What a store cell shows of a resource's state: its "new" badge, and whether its files are on the
 * device (downloaded, or built into the app).
 */
public final class ResourceStatus {
    private ResourceStatus() {
    }

    public static boolean isNew(BaseResourcesInfo info) {
        return info.type == BaseResourcesInfo.RESOURCE_TYPE_NEW;
    }

    public static boolean isDownloaded(BaseResourcesInfo info) {
        return info.archieveState == BaseResourcesInfo.RESOURCE_STATE_OK
                || info.archieveState == BaseResourcesInfo.RESOURCE_STATE_NATIVE_EXISTS;
    }
}
