package com.gallevio.baselib.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work such as catalogue requests.
 */
public final class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private ThreadPool() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
