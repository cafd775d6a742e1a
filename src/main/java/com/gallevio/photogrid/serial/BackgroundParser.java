/*
 * Copies background settings from a JSON object with one-letter keys into an ImageContainer. It
 * returns true on success and false on null input or any parse failure. Keys are read and applied
 * one by one in a fixed order, so a failure partway through leaves the earlier setters already
 * applied to the container.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.release.ImageContainer;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundParser extends BaseParser {

    // Read Background info and store to the container
    public static boolean readBackground(JsonElement jsonElem, ImageContainer container) {
        // A null element means the section is absent, and the container is not touched.
        if (jsonElem == null) {
            return false;
        }

        try {
            JsonObject element = jsonElem.getAsJsonObject();
            // Each scalar key here is required: Gson's get returns null for a missing key, so the
            // getAs call throws and the catch returns false.
            container.setBgType(element.get("j").getAsInt());
            boolean bgRepeat = element.get("i").getAsBoolean();
            container.setBgRepeat(bgRepeat);

            container.setBgShapeIndex(element.get("h").getAsInt());
            // "g" and "f" may be absent or null, which sets the path to null.
            container.setBgPath(BackupStorage.extractString(element.get("g")));
            container.setBgPathSrc(BackupStorage.extractString(element.get("f")));
            container.setBgPattenIndex0(element.get("e").getAsInt());
            container.setBgPattenIndex1(element.get("d").getAsInt());
            container.setBgColor(element.get("c").getAsInt());
            container.setIsNoBg(element.get("b").getAsBoolean());
            container.setBlurProgress(element.get("k").getAsInt());
            // "a" is optional. When it is absent or null, the container keeps its previous type list.
            JsonElement list = element.get("a");
            // instanceof is false for null, so a missing key skips this block. A non-integer entry
            // throws before setBgTypeList runs, so the list built so far is dropped.
            if (list instanceof JsonArray) {
                List<Integer> bgTypeList = new ArrayList<>();
                JsonArray array = list.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    bgTypeList.add(array.get(i).getAsInt());
                }
                container.setBgTypeList(bgTypeList);
            }

        } catch (Exception ex) {
            // All failures end up here, whether a key is missing, a value has the wrong type or
            // the element is not an object.
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
