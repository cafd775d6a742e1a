package com.gallevio.videolib.transition;

/**
 * A segment of the slideshow: its index and its span in ms.
 */
public class Renderer {
    public int index;
    public long startTime;
    public long endTime;
}
