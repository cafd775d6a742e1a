/*
 * Preloads a set of image URLs into Glide's cache through a singleton reached with getInstance.
 * The whole stream waits 100 ms, then concatMap delays each URL another 100 ms and waits for it
 * before the next, so URLs come out one at a time about 100 ms apart. Each URL is handed to Glide
 * on the main thread at low priority; an error ends the stream without any report.
 */
package com.gallevio.baselib.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gallevio.baselib.common.AppContext;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Loads the given image URLs with Glide one after another, each after a short delay.
 */
public final class ImagePrefetcher {
    
    // Used by ImagePrefetcherHolder.
    ImagePrefetcher(final byte b) {
        this();
    }
    
    public static ImagePrefetcher getInstance() {
        return ImagePrefetcherHolder.instance;
    }
    
    private ImagePrefetcher() {
    }
    
    public final void prefetchImages(final HashSet<String> hashSet) {
        // An empty set starts no stream; the order of URLs follows the HashSet's iteration order,
        // which is unspecified.
        if (hashSet.size() > 0) {
            Observable.from(hashSet).delay(100L, TimeUnit.MILLISECONDS).concatMap(new Func1<String, Observable<String>>() {
                @Override
                public final Observable<String> call(final String url) {
                    return Observable.just(url).delay(100L, TimeUnit.MILLISECONDS);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public final void call(final String url) {
                    // SOURCE keeps the original downloaded data on disk, so a later load of the
                    // same URL can skip the network.
                    Glide.with(AppContext.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.LOW).preload();
                }
            }, new Action1<Throwable>() {
                @Override
                public final void call(final Throwable throwable) {
                    // Errors are ignored.
                }
            });
        }
    }
}
