package com.gallevio.imagelib.camera;

/**
 * Told by the record bar when its record limit (30 s, 60 s paid) is full.
 */
public interface RecordListener {
    void onRecordFinished();
}
