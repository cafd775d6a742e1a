package com.gallevio.videolib.engine;

import com.gallevio.videolib.core.playback.PlaybackEngine;

/**
 * Holds an engine and releases it on request.
 */
public final class EngineReleaser {

    private static PlaybackEngine engine;

    public static void setEngine(PlaybackEngine engine) {
        EngineReleaser.engine = engine;
    }

    /**
     * Releases the held engine, if any.
     */
    public static void release() {
        if (engine != null) {
            engine.release();
            // Clearing the reference makes a second call do nothing instead of releasing the same
            // engine twice.
            engine = null;
        }
    }

}
