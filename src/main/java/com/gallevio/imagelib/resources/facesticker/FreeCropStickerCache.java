/*
 * Keeps a locally built list of free-crop stickers as a singleton ResourceStore with no server
 * side: the cache name, URL, request tag, archive path and kind-file hooks return null, and
 * isDownloaded answers false. getItems reads the stored JSON lazily into the inherited items
 * field, and getFirst and getById load through it before searching. Additions and removals go
 * through the base store's addItem and removeItem.
 */
package com.gallevio.imagelib.resources.facesticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceStore;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * A cache controller for the free-crop face sticker list
 */

public class FreeCropStickerCache extends ResourceStore<FaceStickerInfo>{

    private static volatile FreeCropStickerCache instance;

    /**
     * Private, so getInstance is the only way to build the store; the argument is handed to the
     * base store.
     */
    private FreeCropStickerCache() {
        super("free_crop_face_sticker_downloaded_list_file");
    }

    public static FreeCropStickerCache getInstance() {
        // Double-checked locking on the volatile field, so racing first calls still create only
        // one instance.
        if (instance == null) {
            synchronized (FreeCropStickerCache.class) {
                if (instance == null) {
                    instance = new FreeCropStickerCache();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getCacheName() {
        return null;
    }

    @Override
    protected String getUrlFormat() {
        return null;
    }

    @Override
    protected File getFileByKind(int kind) {
        return null;
    }

    @Override
    protected String getRequestTag() {
        return null;
    }

    /**
     * Nothing is seeded: the file starts as an empty list, which the camera's clip tab needs to
     * offer its clip button, and then holds only what has been saved through this cache.
     */
    @Override
    protected void initFile() {
        FileUtils.writeFile("[]", getFile(), "UTF-8");
    }

    @SuppressWarnings("unchecked")
    @Override
    public LinkedList<FaceStickerInfo> getItems() {
        // Without a backing file, null is returned rather than an empty list.
        if (getFile() == null) {
            return null;
        }

        // An empty list is treated as not loaded, so while the stored list is "[]" or filters down
        // to nothing, every call rereads the file.
        if (items == null || items.size() == 0) {
            synchronized (this) {
                if (items == null || items.size() == 0) {
                    String content = FileUtils.readFile(this.getFile(), "UTF-8");

                    // An empty file yields null and leaves items unchanged.
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }

                    List<FaceStickerInfo> cached = null;
                    // Malformed JSON is logged and leaves cached null, so items is not replaced.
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
                        DebugLog.log("Face sticker list :" + cached.size());
                        for (FaceStickerInfo item : cached) {
                            // logoUrl is tested as a local file path: entries whose icon file is
                            // gone are dropped first, then those rejected by the shared resource
                            // filter.
                            if (FileUtils.exists(item.logoUrl, false)) {
                                if (BaseResourcesInfo.filterResourceItem(item)) {
                                    continue;
                                }

                                loaded.add(item);
                            }
                        }
                        // Only the in-memory list is replaced; the file keeps every entry.
                        items = loaded;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Returns the first cached sticker, or null if there is none
     */
    public FaceStickerInfo getFirst() {
        // Called for its side effect of loading items; when it returns null, the check below
        // yields null.
        getItems();
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * The int is compared with each sticker's id, not its packageName, as decimal text: 17 matches
     * id "17" but not "017". Returns the first match, or null.
     */
    public FaceStickerInfo getById(int packageName) {
        getItems();
        if (items != null && items.size() > 0) {
            for (FaceStickerInfo sticker: items) {
                if (sticker.id.equals(String.valueOf(packageName))) {
                    return sticker;
                }
            }
        }

        return null;
    }

    @Override
    protected String getArchivePath(BaseResourcesInfo info) {
        return null;
    }

    @Override
    protected boolean isDownloaded(BaseResourcesInfo info, boolean checkIsFile) {
        // checkIsFile is ignored and the answer is false for every resource.
        return false;
    }

    /**
     * 本地缓存List
     */
    @Override
    public boolean addItem(BaseResourcesInfo resourcesInfo) {
        // Casts before delegating, so any other resource type throws ClassCastException;
        // addSticker reaches the same base method without a cast.
        return super.addItem((FaceStickerInfo) resourcesInfo);
    }

    @Override
    public boolean removeItem(BaseResourcesInfo resourcesInfo) {
        return super.removeItem((FaceStickerInfo) resourcesInfo);
    }

    public boolean addSticker(FaceStickerInfo info) {
        return super.addItem(info);
    }

    public boolean removeSticker(FaceStickerInfo info) {
        return super.removeItem(info);
    }
}
