/*
 * Base for the item parsers: writes the fields that every BaseItem shares into a map under keys
 * "ba" to "bk", and reads them back from a JSON object. The layer, matrix and photo parsers call
 * readItemFields first and then read their own keys from the same object. Writing and reading must
 * keep the same key for each field.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.release.BaseItem;

import java.util.Map;

public class ItemParser extends BaseParser {

    // Write fields of a BaseItem to the map
    // the matrix value is converted to a float array
    public static Map<String, Object> writeItemFields(Map<String, Object> map, BaseItem item) {
        map.put("ba",        item.savedTopBound);
        map.put("bb",        item.savedBottomBound);
        map.put("bc",        item.zoom);
        map.put("bd",        item.maxZoom);
        map.put("be",        item.minZoom);
        map.put("bf",        item.width);
        map.put("bg",        item.index);
        map.put("bh",        item.dragFilterIndex);
        map.put("bi",        item.originalIndex);
        map.put("bj",        item.originalFilter);

        // The matrix is stored as a nine-element float array under "bk", which readItemFields
        // turns back into the matrix through setValues.
        float[] floats = new float[9];
        item.matrix.getValues(floats);
        map.put("bk",        floats);

        return map;
    }

    /**
     * Returns false on failure. The subclasses shown ignore this result and go on with whatever
     * fields were assigned before the error.
     */
    public static boolean readItemFields(JsonObject jsonObj, Gson gson, BaseItem item) {
        try {
            // These go through Gson, so a missing or null key gives a null array instead of
            // throwing.
            item.savedTopBound      = gson.fromJson(jsonObj.get("ba"), float[].class);
            item.savedBottomBound   = gson.fromJson(jsonObj.get("bb"), float[].class);

            // Scalars are required. A missing key throws, and the fields assigned above stay on
            // the item.
            item.zoom      = jsonObj.get("bc").getAsFloat();
            item.maxZoom   = jsonObj.get("bd").getAsFloat();
            item.minZoom   = jsonObj.get("be").getAsFloat();
            item.width     = jsonObj.get("bf").getAsFloat();

            item.index            = jsonObj.get("bg").getAsInt();
            item.dragFilterIndex  = jsonObj.get("bh").getAsInt();
            item.originalIndex    = jsonObj.get("bi").getAsInt();
            item.originalFilter   = jsonObj.get("bj").getAsInt();

            item.matrix.setValues(gson.fromJson(jsonObj.get("bk"), float[].class));

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
