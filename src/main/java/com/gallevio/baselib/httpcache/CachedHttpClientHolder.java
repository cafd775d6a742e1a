/*
 * Holds the shared CachedHttpClient, created when this class first loads.
 */
package com.gallevio.baselib.httpcache;

final class CachedHttpClientHolder {

    static final CachedHttpClient INSTANCE = new CachedHttpClient();
}
