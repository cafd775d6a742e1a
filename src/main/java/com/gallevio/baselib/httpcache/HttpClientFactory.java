/*
 * Supplies the base OkHttp builder to subclasses, adding a disk cache only when the cloud config
 * allows it.
 */
package com.gallevio.baselib.httpcache;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.proxy.CloudConfigProxy;

import java.io.File;

public abstract class HttpClientFactory {

    protected static OkHttpClient.Builder createHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The flag defaults to true, so the cache stays on unless the config turns it off.
        if (CloudConfigProxy.getInstance().getCloudConfigBooleanValue(null, "common_control", "use_server_http_cache", true)) {
            File cacheDir = new File(AppContext.getContext().getCacheDir(), "pg_http_cache");
            // The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes, under the app's cache
            // directory.
            client.cache(new Cache(cacheDir, 5 * 1024 * 1024L));
        }
        return client;
    }
}
