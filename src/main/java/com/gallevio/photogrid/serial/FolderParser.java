/*
 * Reads a folder path from key "b" and an image count from key "a" into an ImageContainer. It
 * returns false on null or non-object input, or when the count is missing or not numeric.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.backup.BackupStorage;

public final class FolderParser extends BaseParser {

    // Read other info, like folder path and image count
    public static boolean readFolder(JsonElement jsonElem, ImageContainer container) {
        if (jsonElem == null || !(jsonElem instanceof JsonObject)) {
            return false;
        }

        try {
            JsonObject element = jsonElem.getAsJsonObject();
            container.setFolderPath(BackupStorage.extractString(element.get("b")));
            // The count is required. If it fails, the path set on the line above stays in the
            // container even though false is returned.
            container.setImageCount(element.get("a").getAsInt());

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
