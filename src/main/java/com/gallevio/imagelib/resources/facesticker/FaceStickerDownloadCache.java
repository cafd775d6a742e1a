/*
 * Keeps the list of face stickers that are present on disk, as a singleton ResourceStore whose
 * hooks point the base store at the sticker list address, the per-package folders under
 * FaceStickerFiles.rootDir and the numbered sticker info files. getItems lazily turns the stored
 * JSON into a filtered list held in the inherited items field. initFile seeds that JSON from the
 * bundled asset. downloadSticker either reports an already complete package at once or unzips the
 * remote archive into its folder, after checking that the folder stays under rootDir. Arguments to
 * the overridden hooks are cast to FaceStickerInfo, so any other resource type throws
 * ClassCastException.
 */
package com.gallevio.imagelib.resources.facesticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.baselib.resources.ResourceStore;
import com.gallevio.baselib.resources.ResourceUnzipper;
import com.gallevio.baselib.resources.ResourceUtils;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.face.DefaultFaceStickerHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face_Sticker List Cache
 */
public class FaceStickerDownloadCache extends ResourceStore<FaceStickerInfo> {

    /* singleton */
    private static volatile FaceStickerDownloadCache instance;

    /**
     * Private, so getInstance is the only way to build the store; the argument is handed to the
     * ResourceStore constructor.
     */
    private FaceStickerDownloadCache() {
        super("face_sticker_downloaded_list_file");
    }

    public static FaceStickerDownloadCache getInstance() {
        // Double-checked locking: the outer test skips the lock once the store exists, the inner
        // test stops two racing first callers from each creating one, and the volatile field makes
        // the finished object visible to other threads.
        if (instance == null) {
            synchronized (FaceStickerDownloadCache.class) {
                if (instance == null) {
                    instance = new FaceStickerDownloadCache();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getCacheName() {
        return "face_sticker_info";
    }

    @Override
    protected String getUrlFormat() {
        // Appends the platform and the app version name after listUrl, whose five format
        // placeholders are left for the caller to fill; the version name is read again on each
        // call.
        return FaceStickerFiles.listUrl + "&platform=android&version="
                + DateUtils.getVersionName(AppContext.getInstance().getApplicationContext());
    }

    @Override
    protected String getRequestTag() {
        return "facesticker_check_cycle";
    }

    @Override
    protected String getArchivePath(BaseResourcesInfo info) {
        return FaceStickerFiles.getPackageDir(((FaceStickerInfo) info).packageName);
    }

    @Override
    protected boolean isDownloaded(BaseResourcesInfo info, boolean checkFile) {
        // The checkFile argument is not consulted: the strict frame check always runs, so calling
        // this can delete an incomplete package folder.
        return FaceStickerFiles.isDownloaded((FaceStickerInfo) info, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public LinkedList<FaceStickerInfo> getItems() {
        // Without a backing file there is nothing to load, and null rather than an empty list is
        // returned.
        if (getFile() == null) {
            return null;
        }
        // An empty list counts as not loaded, so a stored list that filters down to nothing is
        // reread and reparsed from the file on every call.
        if (items == null || items.size() == 0) {
            synchronized (this) {
                // The second test under the lock stops two threads from both parsing the file and
                // replacing items.
                if (items == null || items.size() == 0) {
                    String content = FileUtils.readFile(this.getFile(), "UTF-8");

                    // Missing or empty content returns null and leaves items untouched.
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }

                    List<FaceStickerInfo> cached = null;
                    // Malformed JSON is logged and leaves cached null, so items keeps whatever it
                    // held before.
                    try {
                        cached = new Gson().fromJson(content,
                                new TypeToken<LinkedList<FaceStickerInfo>>() {
                                }
                                        .getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (cached != null) {
                        LinkedList<FaceStickerInfo> loaded = new LinkedList<FaceStickerInfo>();
                        DebugLog.log("" + cached.size());
                        for (FaceStickerInfo info : cached) {
                            if (info == null) {
                                continue;
                            }

                            if (BaseResourcesInfo.filterResourceItem(info)) {
                                continue;
                            }

                            // Only the folder's existence is tested here and nothing is deleted;
                            // an entry whose archieveState is 3 passes even with no folder.
                            if (!FaceStickerFiles.isDownloaded(info, false)) {
                                continue;
                            }

                            // Built-in stickers are left out, which also drops the built-in
                            // entries that initFile writes from the asset.
                            if (DefaultFaceStickerHelper.isLocalSticker(info.id)) {
                                continue;
                            }

                            loaded.add(info);
                        }
                        // Only the in-memory list is replaced; the file keeps every entry,
                        // including the filtered ones.
                        items = loaded;
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected File getFileByKind(int kind) {
        return FaceStickerFiles.getInfoFile(kind);
    }

    @Override
    protected void initFile() {
        // The asset is parsed by FaceStickerList.onResult, the same parser used for list JSON with
        // a data.packages array, so it must follow that layout.
        String stickerFiles = ResourceUtils.readAsset("face_sticker_info");
        if (stickerFiles != null) {
            FaceStickerList result = new FaceStickerList();
            try {
                result.onResult(new JSONObject(stickerFiles), false, true, 1);
                FaceStickerList downloadedList = new FaceStickerList();

                for (FaceStickerInfo info : result) {
                    // Keeps packages whose folder exists or that the parser marked with state 3,
                    // such as built-in stickers; the lenient check deletes nothing.
                    if (FaceStickerFiles.isDownloaded(info, false)) {
                        downloadedList.add(info);
                    }
                }

                String content = new Gson().toJson(downloadedList);
                DebugLog.log("" + downloadedList.size());
                // The subset is written in the Gson form that getItems reads back. A missing asset
                // or invalid JSON leaves the file unwritten.
                FileUtils.writeFile(content, getFile(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the sticker unless all of its files are already present
     */
    public void downloadSticker(FaceStickerInfo info, final ResourceCallback<String> callback) {
        // The strict check runs first and may remove an incomplete folder; a complete package is
        // reported synchronously on the calling thread with its folder path.
        if (FaceStickerFiles.isDownloaded(info, true)) {
            callback.onSuccess(FaceStickerFiles.getPackageDir(info.packageName));
            return;
        }

        String packageDir = FaceStickerFiles.getPackageDir(info.packageName);
        // A packageName that resolves outside rootDir, or to rootDir itself, is refused as a failure.
        if (!isInsideRootDir(packageDir)) {
            callback.onError(104, new SecurityException("outside the sticker folder: " + info.packageName));
            return;
        }

        // Unzips from archivesUrl into the package folder; the callback is handed to the unzipper,
        // which reports the result.
        ResourceUnzipper.decompress(info.archivesUrl, packageDir,
                info.packageName, callback);
    }

    /**
     * Canonical paths resolve "..", links and relative parts before the comparison. The trailing
     * separator keeps a sibling folder whose name merely starts with the root's name from passing
     * as a prefix, and the equality test refuses rootDir itself. An IOException counts as outside.
     */
    private static boolean isInsideRootDir(String dirPath) {
        try {
            String root = new File(FaceStickerFiles.rootDir).getCanonicalPath() + File.separator;
            String dir = new File(dirPath).getCanonicalPath() + File.separator;
            return dir.startsWith(root) && !dir.equals(root);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * add resources info to download cache
     */
    @Override
    public boolean addItem(BaseResourcesInfo item) {
        // Casts before delegating, so any other resource type throws ClassCastException.
        return super.addItem((FaceStickerInfo) item);
    }

    /**
     * remove resources info from download cache
     */
    @Override
    public boolean removeItem(BaseResourcesInfo item) {
        return super.removeItem((FaceStickerInfo) item);
    }

    /**
     * Reaches the same base add as addItem, typed so that no cast is needed.
     */
    public boolean addSticker(FaceStickerInfo info) {
        return super.addItem(info);
    }

    public boolean removeSticker(FaceStickerInfo info) {
        return super.removeItem(info);
    }
}
