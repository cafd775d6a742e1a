/*
 * Callback receiving progress values and the SeekBar it binds to.
 */
package com.gallevio.imagelib.camera;

import android.widget.SeekBar;

public interface SeekBarCallback {
     void onProgress(int progressValue);
     void bindSeekBar(SeekBar bar);
}
