package com.gallevio.videolib.transition;

/**
 * One value of a layer moving from fromValue to toValue between startTime and endTime (ms). The
 * type says which: 3 scale, 4 x translation in GL units (2 is the width), 8 alpha.
 */
public class Keyframe {
    public long startTime;
    public long endTime;
    public int type;
    public float fromValue;
    public float toValue;
}
