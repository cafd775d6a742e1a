/*
 * Copies grid layout settings (points string, layout index, spacing, radius, scale, proportion,
 * modes, custom ratio and saved spacing values) from a keyed JSON object into an ImageContainer.
 * It returns false on null input or on any parse failure.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.release.ImageContainer;

public final class GridLayoutParser extends BaseParser {

    public static boolean readGridLayout(JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }

        try {
            // A non-object element throws here, so false is returned before any setter runs.
            JsonObject element = jsonElem.getAsJsonObject();

            // Every key but "n" and "d" is required. A missing one returns false, with earlier setters
            // already applied.
            container.setPointsStrings(BackupStorage.extractString(element.get("n")));
            // Example: if "m" is missing, the points string from "n" is already set, then the NPE
            // is caught and false is returned.
            container.setLayoutIndex(element.get("m").getAsInt());

            container.setInner_space(element.get("l").getAsFloat());
            container.setOuter_space(element.get("k").getAsFloat());
            container.setCorner_radious(element.get("j").getAsFloat());
            container.setScale(element.get("i").getAsFloat());

            container.setProportion(element.get("h").getAsInt());
            container.setProportionMode(element.get("g").getAsBoolean());
            container.setGridMode(element.get("f").getAsInt());
            container.setFitVideoEdit(element.get("e").getAsBoolean());

            // "d" is optional. When it is absent or null, the container's custom ratio is left as it was.
            JsonElement ratio = element.get("d");
            if (ratio != null && !(ratio instanceof JsonNull)) {
                // The ratio array takes whatever length the JSON holds, and no size is checked
                // here.
                container.setCustomRatio(gson.fromJson(ratio, float[].class));
            }

            // GridPointsParser writes these same three saved values from the same keys, so
            // whichever parser runs later decides the final values.
            container.setOuter_spaceSaved(element.get("c").getAsFloat());
            container.setInner_spaceSaved(element.get("b").getAsFloat());
            container.setCorner_radiousSaved(element.get("a").getAsFloat());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
