/*
 * Maps a resource's valueType, together with the user's premium status, to a stats type code.
 * valueType 4 gives 1, 1 gives 3 and 2 gives 4. valueType 0 gives 2 for non-premium users and 4
 * for premium users, and any other value gives 99.
 */
package com.gallevio.baselib.stats;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.iab.IabUtils;

public final class ResourceTypeUtil {

    public static byte getResourceType(BaseResourcesInfo resourcesInfo){
        byte type = 99;
        if (resourcesInfo.valueType == 4) {
            type = 1;
        }
        if (resourcesInfo.valueType == 0 && !IabUtils.isPremiumUser()) {
            type = 2;
        }
        if (resourcesInfo.valueType == 1) {
            type = 3;
        }
        if (resourcesInfo.valueType == 0 && IabUtils.isPremiumUser()) {
            type = 4;
        }
        if (resourcesInfo.valueType == 2) {
            type = 4;
        }

        return type;
    }
}
