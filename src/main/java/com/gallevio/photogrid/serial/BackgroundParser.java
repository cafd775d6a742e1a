package com.gallevio.photogrid.serial;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.release.ImageContainer;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundParser extends BaseParser {

    // Read Background info and store to the container
    public static boolean readBackground(JsonElement jsonElem, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }

        // Every key except "g", "f" and "a" is required. A missing one throws and returns false,
        // but setters already called stay applied to the container.
        try {
            JsonObject element = jsonElem.getAsJsonObject();
            container.setBgType(element.get("j").getAsInt());
            boolean bgRepeat = element.get("i").getAsBoolean();
            container.setBgRepeat(bgRepeat);
            if (bgRepeat) {
                container.setBgType(4);
            } else {
                container.setBgType(3);
            }

            container.setBgShapeIndex(element.get("h").getAsInt());
            // "g" and "f" may be absent, which sets the path to null.
            container.setBgPath(element.get("g") == null ? null : element.get("g").getAsString());
            container.setBgPathSrc(element.get("f") != null ? element.get("f").getAsString() : null);
            container.setBgPattenIndex0(element.get("e").getAsInt());
            container.setBgPattenIndex1(element.get("d").getAsInt());
            container.setBgColor(element.get("c").getAsInt());
            container.setIsNoBg(element.get("b").getAsBoolean());
            container.setBlurProgress(element.get("k").getAsInt());
            // "a" is optional. When it is absent, the container keeps its previous type list.
            JsonElement list = element.get("a");
            if (list != null) {
                List<Integer> bgTypeList = new ArrayList<>();
                JsonArray array = list.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    bgTypeList.add(array.get(i).getAsInt());
                }
                container.setBgTypeList(bgTypeList);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
