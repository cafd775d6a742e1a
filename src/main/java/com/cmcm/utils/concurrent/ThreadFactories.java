/*
 * Builds thread factories that number their threads in creation order.
 */
package com.cmcm.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * Threads named "name #1", "name #2", ...
     */
    public static ThreadFactory named(final String name) {
        return new ThreadFactory() {
            // Each factory has its own counter, so numbering starts at 1 per factory and stays
            // unique across threads.
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + " #" + count.incrementAndGet());
            }
        };
    }
}
