/*
 * Parses a list reply into FaceStickerInfo entries held in the list itself. onResult reads
 * data.packages, parses each object entry, and appends pinned stickers (type 2) before the rest
 * (type 1), keeping the source order within each group. A missing data object or an empty packages
 * array leaves the list unchanged, and calling it again appends rather than replaces.
 */
package com.gallevio.imagelib.resources.facesticker;

import java.util.ArrayList;

import com.gallevio.baselib.resources.ResourceResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Face sticker list parsed from JSON
 */

public final class FaceStickerList extends ArrayList<FaceStickerInfo> implements ResourceResultCallback {

    @Override
    public void onResult(JSONObject retData, boolean fillDownloadList, boolean fillFreeList, int type) {
        JSONObject jsonObject = retData.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        JSONArray data = jsonObject.optJSONArray("packages");
        if (data == null || data.length() == 0) {
            return;
        }

        ArrayList<FaceStickerInfo> downloadResources = new ArrayList<FaceStickerInfo>();
        ArrayList<FaceStickerInfo> freeResources = new ArrayList<FaceStickerInfo>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }

            // Null entries were skipped above, so the parser never returns null here.
            FaceStickerInfo info = FaceStickerInfo.parseJsonForFaceSticker(item, null, fillDownloadList);

            switch (info.type) {
                case 1:
                    freeResources.add(info);
                    break;
                case 2:
                    downloadResources.add(info);
                    break;
                default:
                    break;
            }
        }

        addAll(downloadResources);
        addAll(freeResources);
    }
}
