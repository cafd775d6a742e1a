package com.gallevio.photogrid.store.ui.holder;

import com.gallevio.baselib.resources.BaseResourcesInfo;

/** The actions of a row of the store's manager list. */
public interface ResourceClickListener {
    void onItemClick(BaseResourcesInfo info);

    void onItemDownload(BaseResourcesInfo info);

    void onItemDelete(BaseResourcesInfo info);
}
