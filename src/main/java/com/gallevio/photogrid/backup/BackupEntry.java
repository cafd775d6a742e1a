/*
 * Runs one backup-and-restore round for a chosen mode through shared state. The singleton
 * container and GlobalConfig.currentMode are overwritten, the stored backup is cleared, and the
 * manager backs up on the mode change and sends. A new container then restores from storage, so
 * the listed rows show only what made the round trip. The chosen mode stays set afterwards.
 */
package com.gallevio.photogrid.backup;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.gallevio.photogrid.common.GlobalConfig;
import com.gallevio.photogrid.release.BaseItem;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.ImageInfo;
import com.gallevio.photogrid.release.LayerItem;
import com.gallevio.photogrid.release.MatrixItem;
import com.gallevio.photogrid.release.PhotoItem;
import com.photogrid.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's backup entry, standing in for the editor that is not in the first commit: the
 * photos the user gives go into the edit state as images, photo cells, framed items and a text layer;
 * a mode change backs up what that mode keeps, and a restore into a fresh container shows what came
 * back.
 */
public final class BackupEntry {
    /**
     * Dialog row i picks MODES[i], so the eighth row chooses mode 9.
     */
    static final int[] MODES = {0, 1, 2, 3, 4, 5, 6, 9, 10};
    static final int SEND_TIMEOUT = 3000;
    private static final BackupManager backupManager = new BackupManager();

    public static void show(final Activity activity, final String[] paths) {
        String[] names = new String[MODES.length];
        for (int i = 0; i < MODES.length; i++) {
            names[i] = activity.getString(R.string.backup_mode, MODES[i]);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.entry_backup)
                .setItems(names, (dialog, which) -> backUpAndRestore(activity, paths, MODES[which])).show();
    }

    static void backUpAndRestore(Activity activity, String[] paths, int mode) {
        fill(activity, ImageContainer.getInstance(), paths);
        // The mode being left is saved first and given to onModeChanged, with the chosen mode
        // already in place.
        int from = GlobalConfig.currentMode;
        GlobalConfig.currentMode = mode;
        // Shows what this mode keeps, not an earlier backup.
        BackupStorage.clearBackup();
        backupManager.onModeChanged(from);
        backupManager.onSendRequested(activity, SEND_TIMEOUT);

        ImageContainer restored = new ImageContainer();
        List<String> rows = new ArrayList<>();
        // On a failed restore no rows are added, and the dialog shows the backup_none title with
        // an empty list.
        if (BackupRestorer.restore(activity, restored)) {
            rows.add(activity.getString(R.string.backup_mode, GlobalConfig.currentMode));
            // A null image array is read as empty.
            for (ImageInfo image : restored.getImages() == null ? new ImageInfo[0] : restored.getImages()) {
                rows.add(activity.getString(R.string.backup_image, image.path));
            }
            rows.add(activity.getString(R.string.backup_folder, restored.getFolderPath(), restored.getImageCount()));
            for (BaseItem item : restored.getItems()) {
                rows.add(describe(activity, item));
            }
        }
        new AlertDialog.Builder(activity).setTitle(rows.isEmpty() ? R.string.backup_none : R.string.backup_restored)
                .setItems(rows.toArray(new String[0]), null).show();
    }

    static void fill(Activity activity, ImageContainer container, String[] paths) {
        // For two paths the items are photo 0, framed 0, photo 1, framed 1, then one layer: five
        // in all. Each photo shares its ImageInfo with the images array.
        ImageInfo[] images = new ImageInfo[paths.length];
        List<BaseItem> items = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            images[i] = new ImageInfo(paths[i]);
            PhotoItem photo = new PhotoItem(activity);
            photo.imageInfo = images[i];
            photo.index = i;
            items.add(photo);
            MatrixItem framed = new MatrixItem(activity, paths[i]);
            framed.gridIndex = i;
            items.add(framed);
        }
        items.add(new LayerItem(activity));
        container.setImages(images);
        // The same array serves as both images and backup images.
        container.setBackUpImages(images);
        // paths must hold at least one entry; the folder is the first path's parent.
        container.setFolderPath(new File(paths[0]).getParent());
        container.setImageCount(paths.length);
        container.setItems(items);
    }

    private static String describe(Activity activity, BaseItem item) {
        // Anything that is not a photo or framed item is cast to LayerItem, so restored items must
        // be one of the three kinds fill makes.
        if (item instanceof PhotoItem) {
            return activity.getString(R.string.backup_photo_item, item.index, ((PhotoItem) item).imageInfo.path);
        }
        if (item instanceof MatrixItem) {
            return activity.getString(R.string.backup_matrix_item, ((MatrixItem) item).gridIndex, ((MatrixItem) item).getUri());
        }
        return activity.getString(R.string.backup_layer_item, ((LayerItem) item).layerItemType);
    }
}
