package com.gallevio.cloudlib.template;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The templates on this device: the built-in ones and the downloaded ones (the primary list, kept in
 * a file beside the archives), the ones used lately (the secondary list), the current one, and the
 * last loaded page of the server's list.
 */
public final class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    private List<TemplateInfo> downloaded;
    private final List<TemplateInfo> used = new ArrayList<>();
    private final Map<Long, Integer> localImages = new HashMap<>();
    private TemplateInfo currentTemplate;
    private List<TemplateInfo> cachedTemplates;
    private int cachedPage = 1;

    private TemplateManager() {
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    private static File listFile() {
        return new File(FileUtils.getDirPath("template"), "downloaded.json");
    }

    /** The built-in and downloaded templates, newest download first. */
    public synchronized List<TemplateInfo> getPrimaryTemplates() {
        if (downloaded == null) {
            downloaded = new ArrayList<>();
            String json = FileUtils.readFile(listFile(), "UTF-8");
            if (json != null) {
                downloaded.addAll(Arrays.asList(new Gson().fromJson(json, TemplateInfo[].class)));
            }
            List<TemplateInfo> builtIn = TemplateParser.parseTemplates(TemplateParser.readDefault(AppContext.getContext()), false, -1);
            for (TemplateInfo info : builtIn != null ? builtIn : new ArrayList<TemplateInfo>()) {
                if (!downloaded.contains(info)) {
                    downloaded.add(info);
                }
            }
        }
        return new ArrayList<>(downloaded);
    }

    /** The templates applied lately, the latest first. */
    public synchronized List<TemplateInfo> getSecondaryTemplates() {
        return new ArrayList<>(used);
    }

    public synchronized boolean isDownloaded(TemplateInfo info) {
        return info != null && getPrimaryTemplates().contains(info);
    }

    /** Unlocked by a purchase, a watched ad or an event; the lock state comes from the store. */
    public boolean isUnlocked(TemplateInfo info) {
        return info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED
                || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED
                || info.lockState == BaseResourcesInfo.RESOURCE_LOCKED_EVENT_UNLOCKED;
    }

    /** Built-in template ids and the drawables that show them. */
    public Map<Long, Integer> getLocalImageResources() {
        return localImages;
    }

    public synchronized void addDownloadedTemplate(TemplateInfo info) {
        getPrimaryTemplates();
        downloaded.remove(info);
        downloaded.add(0, info);
        save();
    }

    /**
     * Takes the template's new state: a downloaded template whose files are gone leaves the
     * downloaded list, one still on disk replaces its entry.
     */
    public synchronized void updateTemplate(TemplateInfo info) {
        int index = getPrimaryTemplates().indexOf(info);
        if (index < 0 || TemplateParser.isBuiltIn(info.getId())) {
            return;
        }
        if (info.archivesPath != null && new File(info.archivesPath).isDirectory()) {
            downloaded.set(index, info);
        } else {
            downloaded.remove(index);
            used.remove(info);
        }
        save();
    }

    private void save() {
        List<TemplateInfo> list = new ArrayList<>();
        for (TemplateInfo info : downloaded) {
            if (!TemplateParser.isBuiltIn(info.getId())) {
                list.add(info);
            }
        }
        FileUtils.writeFile(new Gson().toJson(list), listFile(), "UTF-8");
    }

    public synchronized void setCurrentTemplate(TemplateInfo info) {
        currentTemplate = info;
        if (info != null) {
            used.remove(info);
            used.add(0, info);
        }
    }

    public synchronized List<TemplateInfo> getCachedTemplates() {
        return cachedTemplates;
    }

    public synchronized int getCachedPage() {
        return cachedPage;
    }

    public synchronized void cacheTemplates(int page, List<TemplateInfo> templates) {
        cachedPage = page;
        cachedTemplates = templates == null ? null : new ArrayList<>(templates);
    }

    public synchronized void clearCachedTemplates() {
        cachedTemplates = null;
        cachedPage = 1;
    }
}
