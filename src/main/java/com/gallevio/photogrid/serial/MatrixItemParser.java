/*
 * Builds MatrixItem objects from a JSON array of keyed objects. Each item is created from the
 * string in "d", gets the shared BaseItem fields, and then its own frame, thumbnail, size, shadow
 * and matrix values. Almost every key is required, so one bad entry makes the call return false.
 * The items are appended to the container's list only after all entries parse.
 */
package com.gallevio.photogrid.serial;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.release.BaseItem;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.MatrixItem;

import java.util.ArrayList;
import java.util.List;

public final class MatrixItemParser extends ItemParser {

    // Read all matrix items info and then store in the container
    public static boolean readMatrixItems(Context context, JsonElement jsonElem,  Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }
        List<BaseItem> list = new ArrayList<>();
        try {
            JsonArray arr = jsonElem.getAsJsonArray();
            for(int i = 0; i < arr.size(); i ++) {
                JsonObject obj = arr.get(i).getAsJsonObject();
                // "d" is required to construct the item. The readItemFields result on the next
                // line is ignored.
                MatrixItem item = new MatrixItem(context, obj.get("d").getAsString());
                readItemFields(obj, gson, item);

                // "t" is optional, and a missing key counts as false. When it is true, "u" to "x"
                // become required.
                if(obj.get("t") != null && obj.get("t").getAsBoolean()) {
                    item.setThumbWidth(obj.get("g").getAsInt());
                    item.setFromEmail(true);
                    item.lan = obj.get("u").getAsInt();
                    item.lat = obj.get("v").getAsInt();
                    item.hostRatio = obj.get("w").getAsFloat();
                    item.plantRatio = obj.get("x").getAsFloat();
                }else {
                    item.setThumbWidth(obj.get("g").getAsInt());
                }

                item.gridIndex            = obj.get("q").getAsInt();
                item.secondThumbUri           = BackupStorage.extractString(obj.get("r"));
                item.orientation         = obj.get("s").getAsInt();
                item.setFromX(obj.get("e").getAsFloat());
                item.setFrameIndex(obj.get("f").getAsInt());
                // The thumbnail width from "g" is set a third time here whatever the branch, so
                // this is the value that stays.
                item.setThumbWidth(obj.get("g").getAsInt());

                // A frame type of 1 goes through setCardFrame instead of setFrameType.
                if (obj.get("h").getAsInt() == 1) {
                    item.setCardFrame();
                } else {
                    item.setFrameType(obj.get("h").getAsInt());
                }

                item.setFrameChanged(obj.get("i").getAsInt());
                // "k" must be an array of at least two ints. If it is missing, Gson returns null
                // and indexing throws; a one-element array throws out of bounds. Both cases return
                // false.
                int imageSize[] = gson.fromJson(obj.get("k"),int[].class);
                item.setImageSize(imageSize[0], imageSize[1]);
                item.setFrameCheckFilled(obj.get("j").getAsInt());
                item.setThumbHeight(obj.get("l").getAsFloat());
                item.setCenterImageButton(obj.get("n").getAsInt());
                item.setFrameInEdit(obj.get("p").getAsBoolean());
                item.setDownProgress(obj.get("o").getAsFloat());
                // The shadow offset's x is "m" and its y "y".
                item.setShadowOffset(obj.get("m").getAsFloat(), obj.get("y").getAsFloat());

                item.imageMatrix.setValues(gson.fromJson(obj.get("b"), float[].class));
                item.imageInitialMatrix.setValues(gson.fromJson(obj.get("a"), float[].class));
                item.shadowImageInitialMatrix.setValues(gson.fromJson(obj.get("c"), float[].class));

                list.add(item);
            }
            // Appends to any items already in the container, so items from earlier parsers come
            // first.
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
