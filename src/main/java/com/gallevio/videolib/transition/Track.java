package com.gallevio.videolib.transition;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The keyframes of one layer. At a time inside a keyframe its value runs linearly from fromValue to
 * toValue; outside all keyframes of a type the layer is at rest (scale 1, no translation, alpha 1).
 */
public class Track {
    private final List<Keyframe> keyframes = new ArrayList<>();
    private GPUImageFilter layer;

    public void clear() {
        keyframes.clear();
    }

    public void addKeyframe(Keyframe keyframe) {
        keyframes.add(keyframe);
    }

    public void attach(GPUImageFilter layer) {
        this.layer = layer;
    }

    /**
     * Sets the attached layer's scale, translation and alpha for the time; only a LayerFilter takes
     * them.
     */
    public void update(long time) {
        if (layer instanceof LayerFilter) {
            ((LayerFilter) layer).setTransition(valueAt(time, 3, 1f), valueAt(time, 4, 0f), valueAt(time, 8, 1f));
        }
    }

    private float valueAt(long time, int type, float rest) {
        for (Keyframe keyframe : keyframes) {
            if (keyframe.type == type && time >= keyframe.startTime && time < keyframe.endTime) {
                return keyframe.fromValue + (keyframe.toValue - keyframe.fromValue)
                        * (time - keyframe.startTime) / (keyframe.endTime - keyframe.startTime);
            }
        }
        return rest;
    }
}
