/*
 * Turns a downloaded group's JSON into its filter array. parseExtraFilterInfos reads the plugin
 * file's "infos" with value ranges and string extras, and parseChainFilterInfos reads the config
 * file's "infos" with lists of chain maps. Both give each entry the current-language name, the
 * group's package name as its folder and the group's version. Both put an "Original" entry with
 * code 1024 in front, so a result is one longer than "infos". Both return null when "infos" is
 * absent or empty or the JSON fails to parse.
 */
package com.gallevio.imagelib.resources.filter;

import android.os.Bundle;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.LocalFilterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterInfoParser {

    /**
     * A null "name" or "extra" object, or a non-object element, throws NullPointerException inside
     * the loop. It is caught like a JSONException, and the whole group yields null.
     */
    public static IFilterInfo[] parseExtraFilterInfos(FilterGroupInfo groupInfo) {
        try {
            final String jsonContent = FilterUtils.readPlugin(groupInfo);
            final JSONArray array = new JSONObject(jsonContent).optJSONArray("infos");
            if (array == null || array.length() == 0) {
                return null;
            }

            final IFilterInfo[] infos = new IFilterInfo[array.length()];
            final String currLang = AppContext.getContext().getResources().getConfiguration().locale.getLanguage();

            final int size = infos.length;
            for (int i = 0; i < size; i++) {
                JSONObject json = array.optJSONObject(i);

                final CloudFilterInfo info;
                info = new CloudFilterInfo();
                info.type = json.optInt("type");
                info.code = json.optInt("id");
                info.fileName = json.optString("icon");
                JSONObject nameJson = json.optJSONObject("name");
                // Uses the name under the device language code, such as "en"; failing that, the
                // "default" entry; failing that, an empty string.
                info.name = nameJson.optString(currLang, nameJson.optString("default"));
                info.folder = groupInfo.getPkgName();
                info.version = groupInfo.versionCode;
                // minValue, maxValue and defaultValue go into opacity, strength and intensity. A
                // missing key gives NaN from optDouble.
                info.opacity = json.optDouble("minValue");
                info.strength = json.optDouble("maxValue");
                info.intensity = json.optDouble("defaultValue");

                final JSONObject extra = json.optJSONObject("extra");
                final Iterator<String> keys = extra.keys();
                final Bundle bundle = new Bundle();
                // Every extra value is stored in its string form, so numbers arrive in the Bundle
                // as text.
                while(keys.hasNext()) {
                    final String key = keys.next();
                    bundle.putString(key, extra.optString(key));
                }
                info.extras = bundle;
                infos[i] = info;
            }

            CloudFilterInfo original = null;
            // The slot-0 entry uses the group's own thumbnail file when archivesPath is set and
            // the file exists there. archivesPath is joined to the file name without a separator,
            // so it must already end with one. Otherwise a LocalFilterInfo with the bundled icon
            // is used.
            if (!TextUtils.isEmpty(groupInfo.archivesPath)) {
                final CloudFilterInfo preview = (CloudFilterInfo)infos[0];
                final String filePath = groupInfo.archivesPath + "thumnbnail_ori";
                if (new File(filePath).exists()) {
                    original = new CloudFilterInfo();
                    original.type = 0;
                    original.version = preview.version;
                    original.code = 1024;
                    original.fileName = "thumnbnail_ori";
                    original.folder = preview.folder;
                    original.name = "Original";
                }
            }
            // For two parsed infos the result has three slots: index 0 holds the original entry,
            // and the infos are copied to 1 and 2.
            final IFilterInfo[] result = new IFilterInfo[array.length() + 1];
            if(original == null) {
                result[0] = new LocalFilterInfo(0, R.drawable.gallevio_imagelib_original_icon, "Original", 1024);
            } else {
                result[0] = original;
            }
            System.arraycopy(infos, 0, result, 1, infos.length);
            return result;
        } catch (JSONException e) {
            // fall through and return null
        } catch (NullPointerException e) {
            // fall through and return null
        }
        return null;
    }

    public static IFilterInfo[] parseChainFilterInfos(FilterGroupInfo groupInfo){
        try {
            final String jsonContent = FilterUtils.readConfig(groupInfo);
            final JSONObject json = new JSONObject(jsonContent);
            final JSONArray array = json.optJSONArray("infos");
            if (array == null || array.length() == 0) {
                return null;
            }

            final IFilterInfo[] infos = new IFilterInfo[array.length()];
            final String currLang = AppContext.getContext().getResources().getConfiguration().locale.getLanguage();

            final int size = infos.length;
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);

                final CloudFilterInfo info;
                info = new CloudFilterInfo();
                info.type = obj.optInt("type");
                info.code = obj.optInt("id");
                info.fileName = obj.optString("icon");
                JSONObject nameObj = obj.optJSONObject("name");
                info.name = nameObj.optString(currLang, nameObj.optString("default"));
                info.folder = groupInfo.getPkgName();
                info.version = groupInfo.versionCode;

                JSONArray chainsArray = obj.optJSONArray("chains");
                // entries is never null. It stays empty when "chains" is missing or empty, and
                // otherwise holds one key-to-string map per chain object.
                info.entries = new ArrayList<>();
                if(chainsArray != null && chainsArray.length() > 0) {
                    for(int j = 0; j < chainsArray.length(); j++) {
                        final JSONObject chain = chainsArray.optJSONObject(j);
                        final Iterator<String> keys = chain.keys();
                        final HashMap<String, String> entry = new HashMap<String, String>();
                        while(keys.hasNext()) {
                            final String key = keys.next();
                            entry.put(key, chain.optString(key));
                        }
                        info.entries.add(entry);
                    }
                }
                infos[i] = info;
            }

            final IFilterInfo[] result = new IFilterInfo[array.length() + 1];
            // Here slot 0 is always the bundled original icon, unlike in parseExtraFilterInfos.
            result[0] = new LocalFilterInfo(0, R.drawable.gallevio_imagelib_original_icon, "Original", 1024);
            System.arraycopy(infos, 0, result, 1, infos.length);

            // Only JSONException is caught here, so a missing "name" object or a non-object chain
            // element throws NullPointerException out to the caller.
            return result;
        } catch (JSONException e) {
            // fall through and return null
        }
        return null;
    }
}
