package com.gallevio.cloudlib.template.task;

import comroidapp.baselib.util.CrashlyticsUtils;
import com.gallevio.baselib.io.FileUtils;

import java.io.File;

import rx.Subscriber;

/**
 * Writes the loaded json to the cache file of the url.
 */
final class TemplateLoadTask$1 extends Subscriber<Object> {
    /**
     * The url is kept so the cache file name is derived from the same url that was fetched.
     */
    final TemplateLoadTask owner;
    final String json;
    final String url;

    TemplateLoadTask$1(TemplateLoadTask owner, String json, String url) {
        this.owner = owner;
        this.json = json;
        this.url = url;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        CrashlyticsUtils.logException(e);
    }

    @Override
    public void onNext(Object o) {
        // Writes to cachePath(url), the path that loadLocal later reads.
        FileUtils.writeFile(json, new File(TemplateLoadTask.cachePath(url)), "UTF-8");
    }
}
