package com.gallevio.videolib.core.playback;

import com.gallevio.videolib.transition.TransitionRenderer;

/**
 * Plays a slideshow through its transition renderer; releasing the engine releases the renderer.
 */
public class PlaybackEngine {
    private final TransitionRenderer renderer;

    public PlaybackEngine(TransitionRenderer renderer) {
        this.renderer = renderer;
    }

    public void release() {
        renderer.release();
    }
}
