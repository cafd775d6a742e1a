package com.gallevio.photogrid.backup;

import android.content.Context;

import com.gallevio.photogrid.backup.config.ConfigBuilderImpl;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.serial.BackgroundParser;
import com.gallevio.photogrid.serial.BackupImagesParser;
import com.gallevio.photogrid.serial.FolderParser;
import com.gallevio.photogrid.serial.GridLayoutParser;
import com.gallevio.photogrid.serial.GridPointsParser;
import com.gallevio.photogrid.serial.ImagesParser;
import com.gallevio.photogrid.serial.LayerItemParser;
import com.gallevio.photogrid.serial.MatrixItemParser;
import com.gallevio.photogrid.serial.ModeParser;
import com.gallevio.photogrid.serial.PhotoItemParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Reads the edit backup from BackupStorage into a container, section by section (the keys
 * ConfigBuilderImpl writes), the images before the photo items that pair with them.
 */
public final class BackupRestorer {

    /**
     * Returns false when there is no backup with a mode to read.
     */
    public static boolean restore(Context context, ImageContainer container) {
        JsonElement backup = BackupStorage.readBackup(ConfigBuilderImpl.SOURCE_INDEX, new JsonParser());
        if (!ModeParser.readMode(backup)) {
            return false;
        }
        JsonObject sections = backup.getAsJsonObject();
        Gson gson = new Gson();
        ImagesParser.readImages(sections.get("a"), gson, container);
        BackupImagesParser.readBackupImages(sections.get("b"), gson, container);
        FolderParser.readFolder(sections.get("c"), container);
        GridLayoutParser.readGridLayout(sections.get("d"), gson, container);
        GridPointsParser.readGridPoints(sections.has("i") ? sections.get("i") : sections.get("j"), gson, container);
        BackgroundParser.readBackground(sections.get("l"), container);
        // The item readers append to the container's items, so they start from none.
        container.setItems(new ArrayList<>());
        PhotoItemParser.readPhotoItems(context, sections.get("g"), gson, container);
        MatrixItemParser.readMatrixItems(context, sections.get("e"), gson, container);
        LayerItemParser.readLayerItems(context, sections.get("h"), gson, container);
        return true;
    }
}
