/*
 * Shared base for template background tasks. It fixes the template cache directory, tests that
 * directory against a 10 MB limit and posts messages to a Handler.
 */
package com.gallevio.cloudlib.template.task;

import android.os.Handler;
import android.os.Message;

import com.gallevio.baselib.common.BaseAsyncTask;
import com.gallevio.baselib.io.FileUtils;

import java.io.File;

public abstract class BaseTemplateTask<Params, Result>
                                     extends BaseAsyncTask<Params, Integer, Result> {
    private static final float MAX_CACHE_SIZE = 10.0F;
    public static final String templateDir = FileUtils.getDirPath("template");

    /**
     * Sums the size of the template directory and compares it in megabytes. 10.5 MB counts as over
     * the limit; exactly 10 MB does not.
     */
    public static boolean isCacheOverSize() {
        return FileUtils.toMegabytes(FileUtils.getSize(new File(templateDir))) > MAX_CACHE_SIZE;
    }

    public static void postMessage(Handler handler, int action, Object object) {
        // A null handler drops the message without error.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = action;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }
}
