/*
 * Builds PhotoItem objects from a JSON array and pairs each one with the ImageInfo at the same
 * index in the container's images. That array must already be filled, for example by ImagesParser.
 * Each item gets the shared BaseItem fields, its own size and orientation values, and a new
 * PhotoItemInfo holding edit state. The items are appended to the container's list only if every
 * entry parses.
 */
package com.gallevio.photogrid.serial;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.release.BaseItem;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.ImageInfo;
import com.gallevio.photogrid.release.PhotoItem;
import com.gallevio.photogrid.release.PhotoItemInfo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoItemParser extends ItemParser {

    // Create a PhotoItem for each ImageInfo,
    // then set its fields according to the json object
    public static boolean readPhotoItems(Context context, JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }
        try {
            JsonArray arr = jsonElem.getAsJsonArray();

            // The pairing is by position. If the images array is null, or shorter than the JSON
            // array, the read fails: 3 objects and 2 images throw at i = 2, and false is returned
            // with nothing added.
            ImageInfo[] images = container.getImages();
            List<BaseItem> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i ++) {
                JsonObject obj = arr.get(i).getAsJsonObject();
                PhotoItem item = new PhotoItem(context);

                readItemFields(obj, gson, item);
                item.imageInfo  = images[i];
                item.oldWidth  = obj.get("a").getAsFloat();
                item.oldHeight  = obj.get("b").getAsFloat();
                item.oldRatio  = obj.get("c").getAsFloat();
                item.originOrientation  = obj.get("d").getAsInt();
                item.setHaveGoneViewMode(obj.get("e").getAsBoolean());

                // customTextSize and customColorAlpha are set on the item itself. The remaining
                // edit values go into the fresh PhotoItemInfo, which is attached after all of them
                // are read.
                PhotoItemInfo photoItemInfo = new PhotoItemInfo();
                item.customTextSize    = obj.get("f").getAsFloat();
                item.customColorAlpha    = obj.get("g").getAsFloat();
                photoItemInfo.editIndex  = obj.get("h").getAsFloat();
                photoItemInfo.editItemWidth = obj.get("i").getAsFloat();
                photoItemInfo.editItemHeight = obj.get("j").getAsFloat();
                photoItemInfo.maxItemHeight  = obj.get("k").getAsFloat();
                photoItemInfo.lastInitialRatio  = obj.get("l").getAsFloat();
                photoItemInfo.movePosition = obj.get("m").getAsInt();
                item.photoItemInfo = photoItemInfo;

                list.add(item);
            }

            // Runs only when every entry parsed. The new items are placed after any items the
            // container already holds.
            List<BaseItem> items = container.getItems();
            if (items == null) {
                container.setItems(list);
            } else {
                items.addAll(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

}
