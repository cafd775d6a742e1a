package com.gallevio.baselib.httpcache;

import b.al;

public final class CachedHttpClient extends HttpClientFactory {

    private al client;

    /**
     * The holder class builds the client once, when it is first loaded on this call.
     */
    public static CachedHttpClient getInstance() {
        return CachedHttpClientHolder.INSTANCE;
    }

    public CachedHttpClient() {
        client = createHttpClient().a();
    }

    public al getClient() {
        return client;
    }
}
