package com.cmcm.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the ad SDK's entry. The SDK fetches each placement's config from the ad service and
 * caches it under config_cache in the preferences cmadsdk_&lt;mid&gt;; here the service's answer is the
 * asset cmadsdk_config.json: for each placement id, the adapters to ask, each with its key, adapter
 * class and the network's placement id.
 */
public final class CMAdManager {
    private static Context context;
    private static String mid;

    private CMAdManager() {
    }

    public static void applicationInit(Context appContext, String mediaId) {
        context = appContext.getApplicationContext();
        mid = mediaId;
        SharedPreferences prefs = context.getSharedPreferences("cmadsdk_" + mid, 0);
        try (InputStream in = context.getAssets().open("cmadsdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            prefs.edit().putString("config_cache", out.toString("UTF-8")).apply();
        } catch (Exception e) {
            // the cached config stays as it was
        }
    }

    public static String getMid() {
        return mid;
    }

    public static Context getContext() {
        return context;
    }

    /** The adapters configured for a placement, in order; empty when it has none. */
    public static JSONArray getPlacementConfig(String posId) {
        try {
            String config = context.getSharedPreferences("cmadsdk_" + mid, 0).getString("config_cache", "{}");
            JSONArray adapters = new JSONObject(config).optJSONArray(posId);
            return adapters == null ? new JSONArray() : adapters;
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
