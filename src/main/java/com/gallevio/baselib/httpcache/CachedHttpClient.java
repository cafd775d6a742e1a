/*
 * Holds one OkHttpClient, built from HttpClientFactory's builder when the instance is constructed
 * and shared through a holder class.
 */
package com.gallevio.baselib.httpcache;

import okhttp3.OkHttpClient;

public final class CachedHttpClient extends HttpClientFactory {

    private OkHttpClient client;

    public static CachedHttpClient getInstance() {
        return CachedHttpClientHolder.INSTANCE;
    }

    public CachedHttpClient() {
        client = createHttpClient().build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
