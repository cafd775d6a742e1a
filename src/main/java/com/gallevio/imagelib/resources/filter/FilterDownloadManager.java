/*
 * Keeps the on-disk list of downloaded filter groups, a process-wide set of unlocked filter
 * packages and a page loader for the remote filter catalogue, all on top of the shared resource
 * store. getItems reads the downloaded-list file lazily and caches it. initFile seeds that file
 * from a bundled asset and keeps only groups whose package files pass FilterUtils.isValid. Every
 * download check in this class goes through that same validation, which deletes a package
 * directory whose files are incomplete, so a check can change the disk. The unlocked set is static
 * and is persisted as JSON in its own private file.
 */
package com.gallevio.imagelib.resources.filter;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.baselib.resources.ResourceLoader;
import com.gallevio.baselib.resources.ResourceStore;
import com.gallevio.baselib.resources.ResourceUtils;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDownloadManager extends ResourceStore {

    /**
     * Static and shared by all callers. It is filled either by unlock or by the first
     * getUnlockedSet call that finds it empty, and each unlock rewrites it in full to the unlock
     * file.
     */
    private static HashSet<String> unlockedPackages = new HashSet<>();
    /**
     * Only held here for setGroups and getGroups; nothing else in this class reads it.
     */
    private FilterGroupInfo[] groups;
    /**
     * Declared volatile so the double-checked lock in getInstance never publishes a reference to a
     * half-built store to another thread.
     */
    private static volatile FilterDownloadManager instance;

    @Override
    protected final String getArchivePath(BaseResourcesInfo thisItem) {
        FilterGroupInfo item = (FilterGroupInfo) thisItem;
        return FilterUtils.getDirPath(item.packageName, item.versionCode);
    }

    @Override
    protected final String getCacheName() {
        return "filter_info";
    }

    @Override
    protected final boolean isDownloaded(BaseResourcesInfo thisItem, boolean checkContent) {
        FilterGroupInfo item = (FilterGroupInfo) thisItem;
        return FilterUtils.isValid(item);
    }

    @Override
    protected final String getRequestTag() {
        return "filter_check_cycle";
    }

    @Override
    public final boolean addItem(BaseResourcesInfo info) {
        return super.addItem((FilterGroupInfo) info);
    }

    @Override
    public final boolean removeItem(BaseResourcesInfo info) {
        return super.removeItem((FilterGroupInfo) info);
    }

    public static FilterDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FilterDownloadManager.class) {
                if (instance == null) {
                    instance = new FilterDownloadManager();
                }
            }
        }
        return instance;
    }

    private FilterDownloadManager() {
        super("filter_downloaded_list_file");
    }

    @Override
    public final LinkedList<FilterGroupInfo> getItems() {
        if (getFile() == null) {
            return null;
        }
        if (items == null) {
            synchronized (this) {
                if (items == null) {
                    String json = FileUtils.readFile(getFile(), "UTF-8");
                    // An empty or missing file returns null without setting items, so the next
                    // call reads the file again.
                    if (TextUtils.isEmpty(json)) {
                        return null;
                    }
                    LinkedList<FilterGroupInfo> loaded = new Gson().fromJson(json, new TypeToken<LinkedList<FilterGroupInfo>>() {
                    }.getType());
                    BaseResourcesInfo.applyFilter(loaded);
                    DebugLog.log("" + loaded.size());
                    items = loaded;
                }
            }
        }
        return items;
    }

    public final boolean isDownloaded(FilterGroupInfo info) {
        return FilterUtils.isValid(info);
    }

    /**
     * Returns the base store's addItem result for the group, which is the same path the addItem
     * override above takes after its cast.
     */
    public final boolean isValidGroup(FilterGroupInfo info) {
        return super.addItem(info);
    }

    /**
     * Returns the base store's removeItem result for the group, which is the same path the
     * removeItem override above takes.
     */
    public final boolean isDownloadedGroup(FilterGroupInfo info) {
        return super.removeItem(info);
    }

    @Override
    public final void initFile() {
        // The bundled asset is the seed; when it is absent nothing is written and the
        // downloaded-list file keeps its current content.
        String json = ResourceUtils.readAsset("filter_info");
        if (json != null) {
            FilterGroupList rawList = new FilterGroupList();
            try {
                rawList.onResult(new JSONObject(json), false, true, 1);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed asset returns before anything is written, leaving the list file as
                // it was.
                return;
            }

            FilterGroupList list = new FilterGroupList();
            // Only groups whose package directory and referenced files all exist are kept, and
            // isValid also deletes the directory of any group that fails.
            for (FilterGroupInfo info : rawList) {
                if (FilterUtils.isValid(info)) {
                    list.add(info);
                }
            }

            Gson gson = new Gson();
            String json1 = gson.toJson(list);
            DebugLog.log("" + list.size());
            // Overwrites the list file with the filtered groups; for example, 10 groups in the
            // asset with 3 of them on disk gives a file of 3 entries.
            FileUtils.writeFile(json1, getFile(), "UTF-8");
            return;
        }
    }

    public final FilterGroupInfo[] getGroups() {
        return groups;
    }

    public final void setGroups(FilterGroupInfo[] groups) {
        this.groups = groups;
    }

    @Override
    protected final File getFileByKind(int kind) {
        return FilterUtils.getInfoFile(kind);
    }

    @Override
    protected final String getUrlFormat() {
        return FilterUtils.URL_FORMAT;
    }

    @Override
    public final void fetchResources(final int page, final int pageSize, final int mode, final boolean otherPageIsCached, Class resultClass, final ResourceListener listener) {
        // cached pages use info file and loader option 2, others 1
        int kind = otherPageIsCached ? 2 : 1;
        // With otherPageIsCached the new= value is 1 and the loader uses info file 2; otherwise
        // the value is 0 and file 1. String.format ignores the trailing pageSize and mode
        // arguments because the filter URL format has five placeholders.
        String url = String.format(FilterUtils.URL_FORMAT, otherPageIsCached ? 1 : 0, DateUtils.getCountry(), DateUtils.getLocale(),
                DateUtils.getVersionName(AppContext.getApplication()), Build.VERSION.RELEASE, pageSize, mode);
        // Results arrive through a GroupResultListener built from this store and the caller's
        // listener, and the page number is handed to the loader together with the URL.
        new ResourceLoader(FilterGroupResult.class).setListener(new GroupResultListener(this, listener)).setFile(FilterUtils.getInfoFile(kind)).setUrl(getCacheName()).setPrefKey(getRequestTag()).setOptions(kind).load(url, page);
    }

    public static void unlock(String packageName) {
        // The whole set, not just the new name, is serialized and overwrites the unlock file.
        // Entries saved earlier therefore stay in the file only if getUnlockedSet loaded them into
        // memory first.
        unlockedPackages.add(packageName);
        String json = new Gson().toJson(unlockedPackages);
        FileUtils.writeFile(json, AppContext.getContext().getFileStreamPath("filter_unlock_file"), "UTF-8");
    }

    public static HashSet<String> getUnlockedSet() {
        // The file is read only while the in-memory set is empty, so after any unlock or
        // successful load the in-memory copy is what callers see.
        if (unlockedPackages.isEmpty()) {
            File unlockFile = AppContext.getContext().getFileStreamPath("filter_unlock_file");
            if (unlockFile != null) {
                String fileToString = FileUtils.readFile(unlockFile, "UTF-8");
                if (fileToString != null) {
                    unlockedPackages = new Gson().fromJson(fileToString, new TypeToken<HashSet<String>>(){}.getType());
                }
            }

            // Gson yields null for empty input, and the file may be unreadable, so an empty set is
            // substituted to keep the return value non-null.
            if (unlockedPackages == null) {
                unlockedPackages = new HashSet<>();
            }
        }
        return unlockedPackages;
    }
}
