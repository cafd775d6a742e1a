/*
 * Singleton store for downloaded music packages, built on the shared resource store with
 * music-specific cache name, request tag, info files, URL format and per-package directories.
 * getItems loads the downloaded-list file lazily, once, and caches it. isDownloaded always answers
 * false and initFile does nothing. There is therefore no bundled seed, and the base store never
 * sees an item as downloaded through this override.
 */
package com.gallevio.imagelib.resources.music;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceStore;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.util.LinkedList;

public class MusicDownloadManager extends ResourceStore {

    /**
     * Declared volatile for the double-checked lock in getInstance.
     */
    private static volatile MusicDownloadManager instance;

    private MusicDownloadManager() {
        super("music_downloaded_list_file");
    }

    @Override
    protected final String getCacheName() {
        return "music_info";
    }

    @Override
    protected final String getRequestTag() {
        return "music_check_cycle";
    }

    @Override
    protected final File getFileByKind(int kind) {
        return MusicUtils.getInfoFile(kind);
    }

    @Override
    protected final boolean isDownloaded(BaseResourcesInfo info, boolean verifyFile) {
        return false;
    }

    @Override
    protected final String getUrlFormat() {
        return MusicUtils.URL_FORMAT;
    }

    @Override
    protected final String getArchivePath(BaseResourcesInfo item) {
        // The archive path has no version: there is one directory per package name.
        return MusicUtils.getDirPath(((MusicInfo)item).packageName);
    }

    public static MusicDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MusicDownloadManager.class) {
                if (instance == null) {
                    instance = new MusicDownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final LinkedList<MusicInfo> getItems() {
        if (getFile() == null) {
            return null;
        }
        if (items == null) {
            synchronized (this) {
                if (items == null) {
                    String json = FileUtils.readFile(getFile(), "UTF-8");
                    if (TextUtils.isEmpty(json)) {
                        return null;
                    }
                    LinkedList<MusicInfo> loaded = new Gson().fromJson(json, new TypeToken<LinkedList<MusicInfo>>() {
                    }.getType());
                    BaseResourcesInfo.applyFilter(loaded);
                    DebugLog.log("" + loaded.size());
                    items = loaded;
                }
            }
        }
        return items;
    }

    @Override
    protected final void initFile() {
    }
}
