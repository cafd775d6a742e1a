/*
 * Holds the on-disk layout of face sticker packages and the checks on it: each package lives in
 * its own folder under rootDir, named by packageName. isDownloaded answers quickly from
 * archieveState or from whether the folder exists, and in its strict form hands off to
 * isStickerComplete, which reads the sticker's descriptor JSON and checks every listed frame
 * image. Any failed strict check removes the whole package folder through deleteSticker, which
 * refuses paths that resolve outside rootDir.
 */
package com.gallevio.imagelib.resources.facesticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.face.FaceBean;
import jp.co.cyberagent.android.gpuimage.face.FaceStickerBaseHandler;
import jp.co.cyberagent.android.gpuimage.face.FaceStickerConfig;

/**
 * 在线资源文件操作
 */
public final class FaceStickerFiles {

    public static final String rootDir = FileUtils.getStorageDir("face_sticker");
    /**
     * The base address comes from the resource.server system property when it is set; the four %d
     * and one %s placeholders are left for String.format.
     */
    public static final String listUrl = System.getProperty("resource.server", "https://cdn.stickers.example") + "/v1/wow?ml=8&new=%d&page=%d&pagesize=%d&local=%d&country=%s";

    /**
     * 获取Info文件
     */
    public static File getInfoFile(int index) {
        // One file per kind index in the app's private file storage, so kind 2 gives
        // face_sticker_info2.
        return AppContext.getInstance().getFileStreamPath("face_sticker_info" + index);
    }

    /**
     * 获得资源对应的文件路径
     * @param resId 资源ID
     * @return 根目录 + 资源ID + 目录分隔符
     */
    public static String getPackageDir(String resId) {
        // Plain concatenation ending in a separator: resId "123" gives rootDir, then "123", then
        // the separator.
        return rootDir + resId + File.separator;
    }

    /**
     * 判断资源文件是否已经下载，本地文件权限总是True
     */
    public static boolean isDownloaded(FaceStickerInfo stickerInfo, boolean deleteOnError) {
        // A null sticker is never downloaded, in either mode.
        if (stickerInfo == null) {
            return false;
        }

        //package is ready
        if (stickerInfo.archieveState == 3) {
            return true;
        }

        //dir is exist
        boolean isFile = FileUtils.exists(getPackageDir(stickerInfo.packageName), true);
        // A missing folder means not downloaded in both modes, and nothing is deleted.
        if (!isFile) {
            return false;
        }

        // The lenient mode stops at the folder's existence; only the strict mode goes on to the
        // frame check, which may delete.
        if (!deleteOnError) {
            return true;
        }

        return isStickerComplete(stickerInfo);
    }

    /**
     * Checks that all frames of the sticker exist; deletes the sticker otherwise
     */
    private static boolean isStickerComplete(FaceStickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return false;
        }

        String descFileName = FaceStickerConfig.CLOUD_DEFAULT_FILE_NAME;
        // The descriptor is looked up by id, which must parse as an int or Integer.valueOf throws
        // NumberFormatException; the frames below are looked up under packageName instead.
        String content = FaceStickerBaseHandler.getFaceJsonFromSdcard(Integer.valueOf(stickerInfo.id), descFileName);
        if (TextUtils.isEmpty(content)) {
            deleteSticker(stickerInfo);
            return false;
        }

        FaceBean bean = null;
        try {
            // A parse error is logged and then handled like a missing descriptor.
            bean = new Gson().fromJson(content, FaceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean == null) {
            deleteSticker(stickerInfo);
            return false;
        }

        List<FaceBean.Item> list = bean.itemList;
        // A descriptor that lists no items counts as incomplete.
        if (list == null || list.size() == 0) {
            deleteSticker(stickerInfo);
            return false;
        }

        //校验PNG文件是否全部存在
        for (FaceBean.Item item : list) {
            String folderName = item.folderName;
            if (TextUtils.isEmpty(folderName)) {
                deleteSticker(stickerInfo);
                return false;
            }

            // Each item's frames live in the package folder, then folderName, then a separator.
            String frameBasePath = getPackageDir(stickerInfo.packageName) + folderName
                    + File.separator;
            boolean hasFrames = FileUtils.exists(frameBasePath, true);
            if (!hasFrames) {
                deleteSticker(stickerInfo);
                return false;
            }

            int count = item.frameCount;
            // Frames are numbered from 0, so frameCount 3 needs 0.png, 1.png and 2.png; a count of
            // 0 or less checks no frames. The first missing frame deletes the package.
            for (int n = 0; n < count; n++) {
                String pngPath = frameBasePath + n + ".png";
                File spFile = new File(pngPath);
                if (!spFile.exists()) {
                    deleteSticker(stickerInfo);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 删除贴纸本地文件
     * @param stickerInfo sticker resourcesInfo object
     * @return false if stickerInfo is null or its folder lies outside the root directory, true otherwise
     */
    private static boolean deleteSticker(FaceStickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return false;
        }

        String dirPath = getPackageDir(stickerInfo.packageName);
        // Nothing is deleted when the path escapes rootDir or is rootDir itself, for example a
        // packageName of "..".
        if (!isInsideRootDir(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);

        // The true result does not depend on the outcome of this delete call.
        FileUtils.delete(dir);
        return true;
    }

    public static int getDefaultValue() {
        return 0;
    }

    /**
     * Compares canonical forms with a trailing separator, so a sibling folder sharing the root's
     * name as a prefix is not treated as inside; rootDir itself is excluded, and an IOException
     * counts as outside.
     */
    private static boolean isInsideRootDir(String dirPath) {
        try {
            String root = new File(rootDir).getCanonicalPath() + File.separator;
            String dir = new File(dirPath).getCanonicalPath() + File.separator;
            return dir.startsWith(root) && !dir.equals(root);
        } catch (IOException e) {
            return false;
        }
    }
}
