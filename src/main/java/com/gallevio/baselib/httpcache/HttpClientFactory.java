package com.gallevio.baselib.httpcache;

import b.am;
import b.c_2;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.proxy.CloudConfigProxy;

import java.io.File;

public abstract class HttpClientFactory {

    protected static am createHttpClient() {
        am client = new am();
        // The cache is on unless cloud config turns it off, and it defaults to true when the key
        // is unset.
        if (CloudConfigProxy.getInstance().getCloudConfigBooleanValue(null, "common_control", "use_server_http_cache", true)) {
            File cacheDir = new File(AppContext.getContext().getCacheDir(), "pg_http_cache");
            // 5 * 1024 * 1024 = 5,242,880 bytes under "pg_http_cache".
            client.a(new c_2(cacheDir, 5 * 1024 * 1024L));
        }
        return client;
    }
}
