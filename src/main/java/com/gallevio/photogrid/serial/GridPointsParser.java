/*
 * Reads per-cell grid data from a keyed JSON object: saved point strings, mask image paths, scale,
 * rotation, offset and filter lists, a shape name and three saved spacing values. All lists are
 * parsed into locals first and handed to the container only afterwards. The shape goes to the
 * ShapeManager singleton, not the container. It returns false on null input or any failure.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.gallevio.cloudlib.template.TemplateFilter;
import com.gallevio.cloudlib.template.TemplateOffset;
import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.ShapeManager;

import java.util.ArrayList;
import java.util.List;

public final class GridPointsParser extends BaseParser {

    public static boolean readGridPoints(JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }
        try {
            // A non-object element throws here, before anything is stored.
            JsonObject element = jsonElem.getAsJsonObject();
            // Saved points
            List<List<String>> savedPoints = null;
            // Each list is optional. An absent or null key leaves it null, and that null is still passed
            // to the container below, replacing any earlier list.
            if (element.get("j") instanceof JsonArray) {
                savedPoints = new ArrayList<>();
                JsonArray array = element.get("j").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Each entry of "j" must itself be an array. A string or null entry throws,
                    // and because the setters all come later, the container is left unchanged.
                    JsonArray inner = array.get(i).getAsJsonArray();
                    List<String> innerList = new ArrayList<>();

                    for (int j = 0; j < inner.size(); j++) {
                        innerList.add(inner.get(j).getAsString());
                    }
                    savedPoints.add(innerList);
                }
            }

            // Mask Images
            List<String> maskImages = null;
            if (element.get("i") instanceof JsonArray) {
                maskImages = new ArrayList<>();
                JsonArray array = element.get("i").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // getAsString throws on a JSON null or a nested array or object, so those
                    // entries fail the whole read instead of being skipped.
                    maskImages.add(array.get(i).getAsString());
                }
            }

            // Grid Scale List
            List<Float> gridScaleList = null;
            if (element.get("h") instanceof JsonArray) {
                gridScaleList = new ArrayList<>();
                JsonArray array = element.get("h").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // A JSON null entry becomes a null slot rather than being skipped, so
                    // positions match the array: [1.5, null, 2] gives [1.5f, null, 2.0f].
                    gridScaleList.add(array.get(i) instanceof JsonNull ? null : Float.valueOf(array.get(i).getAsFloat()));
                }
            }

            // Grid Rotate List
            List<Float> gridRotateList = null;
            if (element.get("g") instanceof JsonArray) {
                gridRotateList = new ArrayList<>();
                JsonArray array = element.get("g").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    gridRotateList.add(array.get(i) instanceof JsonNull ? null : Float.valueOf(array.get(i).getAsFloat()));
                }
            }

            // Grid Offset List
            List<TemplateOffset> gridOffsetList = null;
            if (element.get("f") instanceof JsonArray) {
                gridOffsetList = new ArrayList<>();
                JsonArray array = element.get("f").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Gson returns null for a null JsonElement, so null entries keep their slot. A
                    // non-object, non-null entry throws at getAsJsonObject.
                    gridOffsetList.add(gson.fromJson(array.get(i) instanceof JsonNull ? null : array.get(i).getAsJsonObject(), TemplateOffset.class));
                }
            }

            // Grid Filter List, parsed but not stored in the container
            List<TemplateFilter> gridFilterList = null;
            if (element.get("e") instanceof JsonArray) {
                gridFilterList = new ArrayList<>();
                JsonArray array = element.get("e").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // A malformed filter entry still fails the whole call, before any list reaches
                    // the container.
                    gridFilterList.add(gson.fromJson(array.get(i) instanceof JsonNull ? null : array.get(i).getAsJsonObject(), TemplateFilter.class));
                }
            }

            // Every list is applied only after all of them parsed, so a bad entry in any list
            // leaves the earlier grid lists in the container unchanged.
            container.setGridPoints(savedPoints);
            container.setGridScaleList(gridScaleList);
            container.setGridRotateList(gridRotateList);
            container.setGridOffsetList(gridOffsetList);
            container.setMaskImages(maskImages);

            // The extractString check screens out a missing or null "d" before getAsString is
            // called. The shape is set on global state, not on the container.
            if (BackupStorage.extractString(element.get("d")) != null) {
                ShapeManager.getInstance().setShape(element.get("d").getAsString());
            }

            // These are required. If one fails, the lists and the shape above are already applied
            // when false is returned.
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
