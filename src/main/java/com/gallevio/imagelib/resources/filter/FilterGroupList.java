/*
 * Fills the list from a server response's "packages" array. Each object becomes a cloud
 * FilterGroupInfo, its archive and lock states are adjusted against local files and the unlocked
 * set from FilterDownloadManager, and it is appended. BaseResourcesInfo.applyFilter then runs once
 * over the whole list.
 */
package com.gallevio.imagelib.resources.filter;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceResultCallback;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroupList extends ArrayList<FilterGroupInfo> implements ResourceResultCallback {

    /**
     * Appends without clearing, so a second call keeps the first batch's items. Null entries and
     * groups the parser rejects are skipped.
     */
    public final void parsePackages(JSONArray data, boolean debugMode) {
        if(data != null) {

            HashSet<String> unlockedSet = FilterDownloadManager.getUnlockedSet();

            for (int i = 0; i < data.length(); i++) {
                final JSONObject jsonObject = data.optJSONObject(i);
                if (jsonObject != null) {
                    FilterGroupInfo item = FilterGroupInfo.parseJsonForFilterGroupInfo(jsonObject, null, debugMode);
                    if(item != null) {
                        // Only an archieveState of -1 is resolved here. A valid local copy, as
                        // judged by FilterUtils.isValid, gives 2 plus its directory path; anything
                        // else gives 1. Groups the parser set to 3 are untouched.
                        if(item.archieveState == -1) {
                            if (FilterUtils.isValid(item)) {
                                item.archieveState = 2;
                                item.archivesPath = FilterUtils.getDirPath(item.packageName, item.versionCode);
                            } else {
                                item.archieveState = 1;
                            }
                        }

                        // lockState 2 becomes 4, and 6 becomes 7, when the package name is in the
                        // unlocked set; all other states stay as they are.
                        switch (item.lockState) {
                            case 2:
                                if (unlockedSet.contains(item.packageName))
                                    item.lockState = 4;

                                break;
                            case 6:
                                if(unlockedSet.contains(item.packageName))
                                    item.lockState = 7;

                                break;
                        }
                        add(item);
                    }
                }
            }

            BaseResourcesInfo.applyFilter(this);
        }
    }

    @Override
    public final void onResult(JSONObject jsonObject, boolean debugMode, boolean noPaging, int flag) {
        JSONArray jsonArray = jsonObject.optJSONArray("packages");
        if(jsonArray != null) {
            parsePackages(jsonArray, debugMode);
        }
    }
}
