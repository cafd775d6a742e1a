package com.gallevio.photogrid.serial;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.common.GlobalConfig;

public final class ModeParser {

    // Read Global Mode
    public static boolean readMode(JsonElement jsonElem) {
        if (jsonElem == null || !(jsonElem instanceof JsonObject)) {
            return false;
        }
        // A missing or non-numeric "mode" throws here, so GlobalConfig.currentMode keeps its old
        // value and false is returned.
        try {
            JsonObject element = jsonElem.getAsJsonObject();
            GlobalConfig.currentMode = element.get("mode").getAsInt();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
