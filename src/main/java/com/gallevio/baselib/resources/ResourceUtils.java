package com.gallevio.baselib.resources;

import android.content.res.AssetManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.ui.DownloadDialogListener;
import com.gallevio.baselib.ui.FileDownloadDialog;
import com.gallevio.photogrid.iab.Inventory;
import com.gallevio.photogrid.iab.SkuDetails;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResourceUtils {

    public static boolean isLockedResource(BaseResourcesInfo info) {
        return info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_EVENT || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_MONEY;
    }

    public static boolean isPaidResource(BaseResourcesInfo info) {
        return info.valueType == BaseResourcesInfo.VALUETYPE_PAID;
    }

    /**
     * Collects the product ids of paid resources; paid resources without a product id
     * are removed from the list.
     */
    public static <T extends BaseResourcesInfo> List<String> getPaidProductIds(List<T> resourceInfos) {
        List<String> productIds = new ArrayList<String>();
        Iterator<T> it = resourceInfos.iterator();
        while (it.hasNext()) {
            BaseResourcesInfo resourceInfo = it.next();
            if (resourceInfo.valueType == BaseResourcesInfo.VALUETYPE_PAID) {
                if (TextUtils.isEmpty(resourceInfo.product_id)) {
                    it.remove();
                } else {
                    productIds.add(resourceInfo.product_id);
                }
            }
        }
        return productIds;
    }

    public static <T extends BaseResourcesInfo> List<T> fillLocalPrices(Inventory inventory, List<T> resourceInfos) {
        if (resourceInfos == null) {
            return resourceInfos;
        }
        if (inventory != null) {
            for (T resourceInfo : resourceInfos) {
                if (resourceInfo.valueType == BaseResourcesInfo.VALUETYPE_PAID) {
                    SkuDetails skuDetails = inventory.getSkuDetails(resourceInfo.product_id);
                    if (skuDetails != null){
                        resourceInfo.localPrice = skuDetails.getPrice();
                    }

                    // a purchase in state 0 unlocks the resource
                    if (inventory.hasPurchase(resourceInfo.product_id)
                            && inventory.getPurchase(resourceInfo.product_id).getPurchaseState() == 0) {
                        resourceInfo.lockState = BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED;
                    }
                }
            }
        }
        return resourceInfos;
    }

    /** default root path. */
    public static final String defaultDir = FileUtils.getRootPath(null);

    /**
     * show download dialog with listener callback on download complete.
     * 
     * @param zipUrl the remote zip file url which you want to download from.
     * @param zipPath the local download path.
     * @param destDir the decompress destination directory.
     * @param fragmentManager the fragment manager used to add fragment.
     * @param listener the load listener.
     */
    public static void showDownloadDialog(final String zipUrl, final String zipPath, final String destDir,
            final FragmentManager fragmentManager, final ResourceListener<String> listener) {
        // create dialog
        File file = new File(zipPath);
        // The temporary path is the zip's directory joined with FileUtils.toFileName(destDir).
        final String tmpPath = file.getParent() + File.separator + FileUtils.toFileName(destDir);
        FileDownloadDialog dialog = FileDownloadDialog.newInstance(zipUrl, tmpPath, zipPath, true,
                new DownloadDialogListener() {
                    @Override
                    public void onDownloaded(String path) {
                        // A null path signals a decompress failure (code 104). On success the
                        // listener is given zipPath, not the returned path.
                        if (path != null) {
                            listener.onSuccess(zipPath);
                        } else {
                            listener.onError(104, new Exception("decompress exception"));
                        }
                    }

                    @Override
                    public void onDismissed() {
                        // Closing the dialog is reported to the listener as a cancel.
                        listener.onCancelled();
                    }
                });
        // show dialog
        fragmentManager.beginTransaction().add(dialog, "downlaod_resources").commitAllowingStateLoss();
    }

    /**
     * unzip zip file to destDir.
     * 
     * @param zipFilePath zip file path.
     * @param destDirPath dest directory path.
     * @return true if unzip zip file successfully, otherwise false.
     */
    public static boolean unzip(final String zipFilePath, final String destDirPath) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        ZipFile zipFile = null;
        try {
            File destDir = new File(destDirPath);
            destDir.mkdirs();
            zipFile = new ZipFile(zipFilePath);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    File f = new File(destDir, entryName);
                    // The check runs before any directory or file is created. An entry resolving
                    // outside destDir throws SecurityException, which the catch below turns into
                    // false.
                    checkZipEntry(f, destDirPath);
                    f.mkdirs();
                    continue;
                }

                File file = new File(destDir, entryName);
                checkZipEntry(file, destDirPath);
                // An archive need not hold an entry for a file's folder, so the folder is made here.
                file.getParentFile().mkdirs();
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                inputStream = zipFile.getInputStream(entry);
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    outputStream.flush();
                }
                outputStream.close();
                inputStream.close();
            }

            // unzip success.
            success = true;
        } catch (Exception e) {
            success = false;

            // On failure the zip is deleted, but files already extracted remain in destDir.
            FileUtils.delete(new File(zipFilePath));

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();

        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();

                    // After a successful close the zip is deleted on the success path as well, so
                    // a finished unzip leaves no archive behind.
                    FileUtils.delete(new File(zipFilePath));
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    /**
     * read asset file as string.
     * 
     * @param fileName the asset file name.
     * @return the content read from the file.
     */
    public static String readAsset(String fileName) {
        // Null is returned for an empty name and for an asset that cannot be opened.
        if (TextUtils.isEmpty(fileName))
            return null;

        String data;

        final AssetManager assetManager = AppContext.getContext().getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The "\\A" delimiter makes the whole stream one token. An empty asset therefore yields ""
        // instead of throwing.
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        data = scanner.hasNext() ? scanner.next() : "";
        scanner.close();

        return data;
    }

    /**
     * cmp target version with json version, just compare "version" value int.
     * 
     * @param targetVer target version number.
     * @param rootPath root path.
     * @param fileNames file names to examine.
     * @return 2 on success, 4 if the version is old, 5 if a file is missing,
     *         otherwise 1.
     */
    public static int checkVersion(int targetVer, String rootPath, String[] fileNames) {
        final File dir = new File(rootPath);
        if (!dir.isDirectory()) {
            return 1;
        }

        // The version is read from the "data" file under rootPath.
        File file = new File(rootPath, "data");
        if (file.exists()) {
            String data = FileUtils.readFile(file, "UTF-8");
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = null;
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    // optInt yields 0 when "version" is absent, so such a file passes only when
                    // targetVer <= 0. For example, version 3 against target 4 returns 4.
                    int objectVer = object.optInt("version");
                    if (objectVer >= targetVer) {
                        // Listed files are checked only once the version is new enough.
                        for (String fileName : fileNames) {
                            if (!fileExists(rootPath, fileName))
                                return 5;// a listed file is missing.
                        }
                        return 2;// everything is good.
                    } else {
                        return 4;
                    }
                }
            }
        }

        // 1 is also returned when "data" is missing, empty or not a JSON object.
        return 1;
    }

    /**
     * check that the root path is a directory containing all given files.
     * 
     * @param rootPath root path.
     * @param fileNames file names to examine.
     * @return 2 on success, 5 if a file is missing, 1 if root path is not a
     *         directory.
     */
    public static int checkFiles(String rootPath, String[] fileNames) {
        final File dir = new File(rootPath);
        if (!dir.isDirectory()) {
            return 1;
        }

        // An empty fileNames array returns 2 as long as the directory exists.
        for (String fileName : fileNames) {
            if (!fileExists(rootPath, fileName))
                return 5;// a listed file is missing.
        }

        return 2;// everything is good.
    }

    private static boolean fileExists(final String rootPath, final String fileName) {
        return new File(rootPath, fileName).exists();
    }

    /**
     * delete archives if exist.
     * 
     * @param info the resource info.
     * @return true if archives path exists and file been deleted, otherwise
     *         false.
     */
    public static boolean deleteArchives(BaseResourcesInfo info) {
        // True only means the path was set. Whether the delete itself succeeded is not reported.
        if (info.archivesPath != null) {
            FileUtils.delete(new File(info.archivesPath));
            return true;
        }
        return false;
    }

    private static void checkZipEntry(File entryFile, String unzipPath) throws SecurityException {
        String normalizedPath = null;
        String normalizedRoot = null;
        try {
            // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x"
            // is compared by where it really lands.
            normalizedPath = entryFile.getCanonicalPath();
            normalizedRoot = new File(unzipPath).getCanonicalPath();
        } catch (IOException e) {
            DebugLog.log("IOException while checking zip vulnerability!");
        }
        // the entry must resolve to the unzip directory itself or a path below it.
        if (normalizedPath != null && normalizedRoot != null && !normalizedPath.equals(normalizedRoot)
                && !normalizedPath.startsWith(normalizedRoot + File.separator)) {
            // SecurityException is unchecked and is caught by unzip's catch (Exception).
            throw new SecurityException("zip path traversal attack!!!");
        }
    }

}
