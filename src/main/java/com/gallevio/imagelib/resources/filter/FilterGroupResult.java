/*
 * Receives the wrapped server response, hands its "data" object to a FilterGroupList, then
 * reshapes that list according to the query flag.
 */
package com.gallevio.imagelib.resources.filter;

import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.baselib.resources.ResourceResultCallback;
import com.gallevio.imagelib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilterGroupResult implements ResourceResultCallback {

    public FilterGroupList filterGroups;

    public FilterGroupResult() {
        filterGroups = new FilterGroupList();
    }

    /**
     * finalizeResult runs even when "data" is missing, so with flag 2 the list still gets the
     * downloaded and built-in groups and the store entry.
     */
    @Override
    public final void onResult(JSONObject jsonObject, boolean debugMode, boolean noPaging, int queryCloud) {
        final JSONObject content = jsonObject.optJSONObject("data");
        if(content != null) {
            filterGroups.onResult(content, debugMode, noPaging, queryCloud);
        }

        finalizeResult(filterGroups, queryCloud);
    }

    /**
     * Flag 1, and any value other than 2, leaves the list as parsed. For 2 the list is rebuilt in
     * this order: at most two new (type 2) groups that are not yet downloaded, taken only while
     * the network is connected; then downloaded groups whose package is not among those; then
     * every non-store-entry group from getGroups; and last a store entry with id -1.
     */
    private void finalizeResult(List<FilterGroupInfo> groupList, int type) {
        switch(type) {
            case 1:
                break;
            case 2:
                List<FilterGroupInfo> newGroupList = new ArrayList<FilterGroupInfo>();
                int newUISocket = 0;
                for(FilterGroupInfo info : groupList) {
                    if(newUISocket < 2 && info.type == 2
                       && NetworkUtils.isNetworkConnected() && !FilterDownloadManager.getInstance().isDownloaded(info)) {
                        newGroupList.add(info);
                        newUISocket++;
                    }
                }

                List<FilterGroupInfo> dummyList = new ArrayList<FilterGroupInfo>();
                List<FilterGroupInfo> localizeList = FilterDownloadManager.getInstance().getItems();
                if(localizeList != null && localizeList.size() > 0) {
                    for(FilterGroupInfo guest : localizeList) {
                        boolean found = false;
                        for(FilterGroupInfo host : newGroupList) {
                            // Duplicates are checked by packageName, and only against the new
                            // groups picked above.
                            if(host.packageName.equals(guest.packageName)) {
                                found = true;
                                break;
                            }
                        }

                        if(!found) {
                            dummyList.add(guest);
                        }
                    }
                }

                newGroupList.addAll(dummyList);

                FilterGroupInfo[] groups = FilterDownloadManager.getInstance().getGroups();
                if(groups != null) {
                    for (FilterGroupInfo entry : groups) {
                        if (!entry.isStoreEntry()) {
                            newGroupList.add(entry);
                        }
                    }
                }

                newGroupList.add(new FilterGroupInfo(-1, R.string.cloud_supplies));

                // Cleared and refilled in place, so anyone holding this list reference sees the
                // new order.
                groupList.clear();
                groupList.addAll(newGroupList);
                break;
        }
    }
}
