/*
 * Each put method turns one part of an ImageContainer into a Gson JSON tree and adds it to the
 * EditSession's snapshot under the caller's key, returning the builder so calls chain; commit then
 * writes the whole snapshot as one string to BackupStorage. Creating a builder replaces the
 * session's snapshot, so one builder's chain of puts and its commit make one backup. The three
 * item sections each pick the items of one class out of the container's single item list. The
 * grid-layout and grid-points sections both carry the same three saved-space values, and
 * BackupRestorer reads the sections back in the opposite direction.
 */
package com.gallevio.photogrid.backup.config;

import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.release.BaseItem;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.LayerItem;
import com.gallevio.photogrid.release.MatrixItem;
import com.gallevio.photogrid.release.PhotoItem;
import com.gallevio.photogrid.release.ShapeManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.gallevio.photogrid.serial.ItemParser.writeItemFields;

/**
 * Writes the snapshot into the session as one JSON object, under the keys the serial readers read:
 * "mode" (ModeParser), a images (ImagesParser), b backup images (BackupImagesParser), c folder
 * (FolderParser), d grid layout (GridLayoutParser), e matrix items (MatrixItemParser), g photo items
 * (PhotoItemParser), h layer items (LayerItemParser), i and j grid points (GridPointsParser), l
 * background (BackgroundParser). No reader reads f or k, so nothing is written for them. commit()
 * stores the object in BackupStorage.
 */
public class ConfigBuilderImpl implements ConfigBuilder {
    /**
     * BackupStorage's index for the edit backup, the one hasBackup and clearBackup look at.
     */
    public static final int SOURCE_INDEX = 2;

    /**
     * The session whose snapshot field every put writes into and commit reads from.
     */
    private final EditSession session;

    public ConfigBuilderImpl(EditSession session) {
        this.session = session;
        // Starts an empty snapshot, dropping any sections an earlier builder left in this session.
        session.snapshot = new JsonObject();
    }

    private ConfigBuilder put(String key, JsonElement section) {
        // JsonObject.add replaces a member with the same key, so putting a section twice under one
        // key keeps only the last one.
        session.snapshot.add(key, section);
        return this;
    }

    @Override
    public ConfigBuilder setMode(int mode) {
        // A top-level number beside the sections, not inside any of them.
        session.snapshot.addProperty("mode", mode);
        return this;
    }

    @Override
    public ConfigBuilder putSectionA(String key, Gson gson, ImageContainer container) {
        return put(key, gson.toJsonTree(container.getImages()));
    }

    @Override
    public ConfigBuilder putSectionB(String key, Gson gson, ImageContainer container) {
        return put(key, gson.toJsonTree(container.getBackUpImages()));
    }

    @Override
    public ConfigBuilder putSectionC(String key, Gson gson, ImageContainer container) {
        // A LinkedHashMap keeps insertion order, so the JSON object lists its keys in the order
        // they are put here.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("b", container.getFolderPath());
        map.put("a", container.getImageCount());
        return put(key, gson.toJsonTree(map));
    }

    @Override
    public ConfigBuilder putSectionD(String key, Gson gson, ImageContainer container) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("n", container.getPointsStrings());
        map.put("m", container.getLayoutIndex());
        map.put("l", container.getInner_space());
        map.put("k", container.getOuter_space());
        map.put("j", container.getCorner_radious());
        map.put("i", container.getScale());
        map.put("h", container.getProportion());
        map.put("g", container.isProportionMode());
        map.put("f", container.getGridMode());
        map.put("e", container.isFitVideoEdit());
        map.put("d", container.getCustomRatio());
        // Adds keys c, b and a, which none of the keys above uses, so nothing is overwritten.
        putSavedSpaces(map, container);
        return put(key, gson.toJsonTree(map));
    }

    /**
     * Shared by sections d and i, so both carry the same three saved values under the same three
     * keys.
     */
    private static void putSavedSpaces(Map<String, Object> map, ImageContainer container) {
        map.put("c", container.getOuter_spaceSaved());
        map.put("b", container.getInner_spaceSaved());
        map.put("a", container.getCorner_radiousSaved());
    }

    @Override
    public ConfigBuilder putSectionE(String key, Gson gson, ImageContainer container) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (MatrixItem item : items(container, MatrixItem.class)) {
            // writeItemFields fills in the BaseItem fields first; the keys put after it replace
            // any it wrote with the same letter.
            Map<String, Object> map = writeItemFields(new LinkedHashMap<>(), item);
            map.put("d", item.getUri());
            map.put("t", item.isFromEmail());
            map.put("u", item.lan);
            map.put("v", item.lat);
            map.put("w", item.hostRatio);
            map.put("x", item.plantRatio);
            map.put("g", item.getThumbWidth());
            map.put("q", item.gridIndex);
            map.put("r", item.secondThumbUri);
            map.put("s", item.orientation);
            map.put("e", item.getFromX());
            map.put("f", item.getFrameIndex());
            map.put("h", item.getFrameType());
            map.put("i", item.getFrameChanged());
            map.put("k", item.getImageSize());
            map.put("j", item.getFrameCheckFilled());
            map.put("l", item.getThumbHeight());
            map.put("n", item.getCenterImageButton());
            map.put("p", item.isFrameInEdit());
            map.put("o", item.getDownProgress());
            map.put("m", item.getShadowOffsetX());
            map.put("y", item.getShadowOffsetY());
            // Each matrix is stored as its 9 values rather than as a Matrix object.
            map.put("b", matrixValues(item.imageMatrix));
            map.put("a", matrixValues(item.imageInitialMatrix));
            map.put("c", matrixValues(item.shadowImageInitialMatrix));
            list.add(map);
        }
        return put(key, gson.toJsonTree(list));
    }

    private static float[] matrixValues(android.graphics.Matrix matrix) {
        // Matrix.getValues copies the 3×3 matrix row by row, so an identity matrix gives
        // [1,0,0,0,1,0,0,0,1].
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public ConfigBuilder putSectionF(String key, Gson gson, ImageContainer container) {
        // Leaves the snapshot unchanged and only keeps the chain going.
        return this;
    }

    @Override
    public ConfigBuilder putSectionG(String key, Gson gson, ImageContainer container) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (PhotoItem item : items(container, PhotoItem.class)) {
            Map<String, Object> map = writeItemFields(new LinkedHashMap<>(), item);
            map.put("a", item.oldWidth);
            map.put("b", item.oldHeight);
            map.put("c", item.oldRatio);
            map.put("d", item.originOrientation);
            map.put("e", item.isHaveGoneViewMode());
            map.put("f", item.customTextSize);
            map.put("g", item.customColorAlpha);
            map.put("h", item.photoItemInfo.editIndex);
            map.put("i", item.photoItemInfo.editItemWidth);
            map.put("j", item.photoItemInfo.editItemHeight);
            map.put("k", item.photoItemInfo.maxItemHeight);
            map.put("l", item.photoItemInfo.lastInitialRatio);
            map.put("m", item.photoItemInfo.movePosition);
            list.add(map);
        }
        return put(key, gson.toJsonTree(list));
    }

    @Override
    public ConfigBuilder putSectionH(String key, Gson gson, ImageContainer container) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (LayerItem item : items(container, LayerItem.class)) {
            Map<String, Object> map = writeItemFields(new LinkedHashMap<>(), item);
            map.put("i", item.layerItemType);
            map.put("j", item.layerIndex);
            map.put("a", item.textIndex);
            map.put("b", item.stickerPath);
            map.put("c", item.filterColor);
            map.put("d", item.blendColor);
            map.put("e", item.blendColorRatio);
            map.put("f", item.imagePath);
            map.put("g", item.imagePathSrc);
            map.put("h", item.imageProportion);
            list.add(map);
        }
        return put(key, gson.toJsonTree(list));
    }

    @Override
    public ConfigBuilder putSectionI(String key, Gson gson, ImageContainer container) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("j", container.getGridPoints());
        map.put("i", container.getMaskImages());
        map.put("h", container.getGridScaleList());
        map.put("g", container.getGridRotateList());
        map.put("f", container.getGridOffsetList());
        // This value comes from the ShapeManager singleton, not from the container that is passed
        // in.
        map.put("d", ShapeManager.getInstance().getShape());
        putSavedSpaces(map, container);
        return put(key, gson.toJsonTree(map));
    }

    @Override
    public ConfigBuilder putSectionJ(String key, Gson gson, ImageContainer container) {
        // Writes the same content as section i under a different key; BackupRestorer reads i when
        // it is present and falls back to j otherwise.
        return putSectionI(key, gson, container);
    }

    @Override
    public ConfigBuilder putSectionK(String key, Gson gson, ImageContainer container) {
        // Like f, this adds nothing to the snapshot.
        return this;
    }

    @Override
    public ConfigBuilder putSectionL(String key, Gson gson, ImageContainer container) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Each background field of the container goes under its own letter, which BackgroundParser
        // reads back.
        map.put("j", container.getBgType());
        map.put("i", container.isBgRepeat());
        map.put("h", container.getBgShapeIndex());
        map.put("g", container.getBgPath());
        map.put("f", container.getBgPathSrc());
        map.put("e", container.getBgPattenIndex0());
        map.put("d", container.getBgPattenIndex1());
        map.put("c", container.getBgColor());
        map.put("b", container.isNoBg());
        map.put("k", container.getBlurProgress());
        map.put("a", container.getBgTypeList());
        return put(key, gson.toJsonTree(map));
    }

    /**
     * The kind of snapshot: 1 for an editor's full state, with its items.
     */
    @Override
    public ConfigBuilder putType(int type, Gson gson, ImageContainer container) {
        // A top-level number like "mode"; calling this again replaces the earlier value.
        session.snapshot.addProperty("type", type);
        return this;
    }

    @Override
    public void commit() {
        // Writes the snapshot to the same index that BackupRestorer and ConfigSender read from;
        // the in-memory snapshot stays in the session after this call.
        BackupStorage.writeBackup(SOURCE_INDEX, session.snapshot.toString());
    }

    /**
     * Filters the shared item list by runtime class and keeps the list's order, so items
     * [PhotoItem, LayerItem, PhotoItem] give two entries for PhotoItem.class and one for
     * LayerItem.class.
     */
    private static <T extends BaseItem> List<T> items(ImageContainer container, Class<T> type) {
        List<T> list = new ArrayList<>();
        // A container whose items were never set gives an empty list, so the section is written as
        // an empty JSON array.
        if (container.getItems() != null) {
            for (BaseItem item : container.getItems()) {
                // isInstance also matches subclasses of the given type, and cast then narrows each
                // match without copying it.
                if (type.isInstance(item)) {
                    list.add(type.cast(item));
                }
            }
        }
        return list;
    }
}
