package com.gallevio.baselib.view;

/**
 * What a MaterialRangeSlider asks of its owner and tells it. Positions are in pixels, range ends in percent.
 */
public interface RangeSliderListener {
    /** Time one thumb cell stands for, in ms; the slider's range is the selected cells times this. */
    int getThumbDuration();

    void onRangeInitialized(int leftPos, int rightPos);

    /** Play position between the thumbs, 0 to 1, drawn while the range cannot be slid. */
    float getPlayProgress();

    void onRangeChanged(int lowPercent, int highPercent, int leftPos, int rightPos);

    void onStartTrackingTouch();

    /** lowThumb is true for the low thumb or the whole track, false for the high thumb. */
    void onSliding(boolean lowThumb);

    void onStopTrackingTouch();
}
