package com.gallevio.imagelib.camera;

/**
 * Told by the record bar when its 30 seconds are full.
 */
public interface RecordListener {
    void onRecordFinished();
}
