package com.gallevio.imagelib.filter;

/**
 * Receives RangeSeekBar value changes plus the start and end of each drag.
 */
public interface SeekBarChangeListener {
    void onProgressChanged(RangeSeekBar seekBar, int value);

    void onStartTracking();

    void onStopTracking();
}
