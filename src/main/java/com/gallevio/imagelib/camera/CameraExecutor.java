package com.gallevio.imagelib.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for slow camera work (closing the camera) so that it never blocks a
 * render thread; tasks run in the order they are given.
 */
final class CameraExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CameraExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
