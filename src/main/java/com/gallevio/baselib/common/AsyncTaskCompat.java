package com.gallevio.baselib.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executors tasks run on: a pool, or one task after another.
 */
public final class AsyncTaskCompat {
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor SINGLE_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    private AsyncTaskCompat() {
    }
}
