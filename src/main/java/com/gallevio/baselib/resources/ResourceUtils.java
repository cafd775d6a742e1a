package com.gallevio.baselib.resources;

import android.text.TextUtils;

import com.gallevio.photogrid.iab.Inventory;
import com.gallevio.photogrid.iab.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResourceUtils {

    public static boolean isLockedResource(BaseResourcesInfo info) {
        return info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_EVENT || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_MONEY;
    }

    public static boolean isPaidResource(BaseResourcesInfo info) {
        return info.valueType == BaseResourcesInfo.VALUETYPE_PAID;
    }

    /**
     * Collects the product ids of paid resources; paid resources without a product id
     * are removed from the list.
     */
    public static <T extends BaseResourcesInfo> List<String> getPaidProductIds(List<T> resourceInfos) {
        List<String> productIds = new ArrayList<String>();
        Iterator<T> it = resourceInfos.iterator();
        while (it.hasNext()) {
            BaseResourcesInfo resourceInfo = it.next();
            if (resourceInfo.valueType == BaseResourcesInfo.VALUETYPE_PAID) {
                if (TextUtils.isEmpty(resourceInfo.product_id)) {
                    it.remove();
                } else {
                    productIds.add(resourceInfo.product_id);
                }
            }
        }
        return productIds;
    }

    public static <T extends BaseResourcesInfo> List<T> fillLocalPrices(Inventory inventory, List<T> resourceInfos) {
        if (resourceInfos == null) {
            return resourceInfos;
        }
        if (inventory != null) {
            for (T resourceInfo : resourceInfos) {
                if (resourceInfo.valueType == BaseResourcesInfo.VALUETYPE_PAID) {
                    SkuDetails skuDetails = inventory.getSkuDetails(resourceInfo.product_id);
                    if (skuDetails != null){
                        resourceInfo.localPrice = skuDetails.getPrice();
                    }

                    // a purchase in state 0 unlocks the resource
                    if (inventory.hasPurchase(resourceInfo.product_id)
                            && inventory.getPurchase(resourceInfo.product_id).getPurchaseState() == 0) {
                        resourceInfo.lockState = BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED;
                    }
                }
            }
        }
        return resourceInfos;
    }

}
