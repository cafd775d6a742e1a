/*
 * Holds the single ImagePrefetcher, created when this class first initializes.
 */
package com.gallevio.baselib.app;

final class ImagePrefetcherHolder
{
    static final ImagePrefetcher instance;
    
    static {
        instance = new ImagePrefetcher((byte) 0);
    }
}
