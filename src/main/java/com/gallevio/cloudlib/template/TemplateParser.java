package com.gallevio.cloudlib.template;

import android.content.Context;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the template server's list: {"isend": bool, "data": [template, ..]}, each template
 * {"id", "name", "version", "category", "value_type", "lock_state", "product_id", "price", "logo",
 * "url", "size", "width", "height", "camera", "files": [..], "sub": [template, ..]}. The built-in
 * templates come in the same form from the asset template/default.json, each naming its picture
 * in "local_image". A template's files go to its own folder in the template directory, a bundle's
 * templates to folders inside the bundle's.
 */
public final class TemplateParser {
    private static final String DEFAULT_ASSET = "template/default.json";

    private TemplateParser() {
    }

    /** The cached list at the path, or null when there is none. */
    public static String readCache(String path) {
        File file = new File(path);
        return file.isFile() ? FileUtils.readFile(file, "UTF-8") : null;
    }

    public static String readDefault(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(DEFAULT_ASSET);
            return FileUtils.readStream(in, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * The templates of the category (-1: all); with applyFilter only the free and unlocked ones.
     * Null when the text is no template list.
     */
    public static List<TemplateInfo> parseTemplates(String json, boolean applyFilter, int category) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            List<TemplateInfo> templates = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TemplateInfo info = parse(data.getJSONObject(i), FileUtils.getDirPath("template"));
                if (category == -1 || info.category == category) {
                    templates.add(info);
                }
            }
            if (applyFilter) {
                BaseResourcesInfo.applyFilter(templates);
            }
            return templates;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A search page has the list's form. */
    public static List<TemplateInfo> parseSearchTemplates(String json, boolean applyFilter, int category) {
        return parseTemplates(json, applyFilter, category);
    }

    private static TemplateInfo parse(JSONObject object, String parentDir) throws JSONException {
        TemplateInfo info = new TemplateInfo();
        info.id = object.getString("id");
        info.packageName = object.optString("name");
        info.versionCode = object.optInt("version");
        info.category = object.optInt("category", -1);
        info.valueType = object.optInt("value_type", BaseResourcesInfo.VALUETYPE_FREE);
        info.lockState = object.optInt("lock_state", BaseResourcesInfo.RESOURCE_LOCKED_NULL);
        info.product_id = object.optString("product_id");
        info.price = object.optString("price");
        info.localPrice = info.price;
        info.logoUrl = object.optString("logo");
        info.archivesUrl = object.optString("url");
        info.archivesSize = object.optInt("size");
        info.width = object.optInt("width");
        info.height = object.optInt("height");
        info.camera = object.optBoolean("camera");
        info.archivesPath = parentDir + File.separator + info.id;
        JSONArray files = object.optJSONArray("files");
        if (files != null) {
            info.archivesContent = new String[files.length()];
            for (int i = 0; i < files.length(); i++) {
                info.archivesContent[i] = files.getString(i);
            }
        }
        JSONArray sub = object.optJSONArray("sub");
        if (sub != null) {
            info.subTemplates = new TemplateInfo[sub.length()];
            for (int i = 0; i < sub.length(); i++) {
                info.subTemplates[i] = parse(sub.getJSONObject(i), info.archivesPath);
            }
        }
        String image = object.optString("local_image");
        if (!image.isEmpty()) {
            Context context = AppContext.getContext();
            TemplateManager.getInstance().getLocalImageResources().put(info.getId(),
                    context.getResources().getIdentifier(image, "drawable", context.getPackageName()));
        }
        return info;
    }

    /** A built-in template, shown from a drawable of the app. */
    public static boolean isLocalTemplate(long id) {
        return TemplateManager.getInstance().getLocalImageResources().containsKey(id);
    }

    public static boolean isBuiltIn(long id) {
        return isLocalTemplate(id);
    }

    public static boolean isBuiltInTemplate(long id) {
        return isLocalTemplate(id);
    }
}
