/*
 * Builds LayerItem objects from a JSON array of keyed objects. Each item gets the shared BaseItem
 * fields, then its type from "i" and layer index from "j", then keys that depend on the type. The
 * kept items are appended to the container's item list. It returns false on null input or any
 * failure, and in that case nothing is added.
 */
package com.gallevio.photogrid.serial;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.release.BaseItem;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.LayerItem;
import com.gallevio.photogrid.backup.BackupStorage;

import java.util.ArrayList;
import java.util.List;

public final class LayerItemParser extends ItemParser {
    
    // Read all layer items info and store in container
    public static boolean readLayerItems(Context context, JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }
        try {
            JsonArray arr = jsonElem.getAsJsonArray();

            List<BaseItem> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                JsonObject obj = arr.get(i).getAsJsonObject();
                LayerItem item =  new LayerItem(context);

                // The result is not checked, so an item whose shared fields fail to parse is still
                // processed and may be kept.
                readItemFields(obj, gson, item);
                item.layerItemType = obj.get("i").getAsInt();
                item.layerIndex    = obj.get("j").getAsInt();

                boolean haveNull = false;
                // Type 0 reads a text index, type 2 sticker and colour values, and type 3 image
                // path data. Any other type reads only the shared fields and "i" and "j".
                switch (item.layerItemType) {
                    case 0:
                        item.textIndex = obj.get("a").getAsInt();
                        break;

                    case 2:
                        item.stickerPath = obj.get("b").getAsString();
                        item.filterColor = obj.get("c").getAsFloat();
                        item.blendColor = obj.get("d").getAsFloat();
                        item.blendColorRatio = BackupStorage.extractFloat(obj.get("e"));
                        break;

                    case 3:
                        item.imagePath = BackupStorage.extractString(obj.get("f"));
                        // A type-3 item with a missing or null "f" is dropped below instead of
                        // failing the read. "g" and "h" are still required, though, and their
                        // absence fails the whole call.
                        haveNull = item.imagePath == null;
                        item.imagePathSrc = obj.get("g").getAsString();
                        item.imageProportion = obj.get("h").getAsInt();
                        break;

                    default:
                        break;
                }

                if (!haveNull) {
                    // no zoom offset is applied
                    item.zoom += 0.0F;
                    // Only items whose isAvailable returns true are kept. Others are dropped
                    // silently.
                    if (item.isAvailable()) {
                        list.add(item);
                    }
                }
            }

            // Merging happens only after the loop, so a failure on any entry adds nothing.
            // Appending to an existing list means the order in which the item parsers run sets the
            // order of items.
            List<BaseItem> items = container.getItems();
            if (items == null) {
                container.setItems(list);
            } else {
                items.addAll(list);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

}
