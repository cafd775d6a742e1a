package com.gallevio.imagelib.camera.panel;

/**
 * The camera screen's sticker panel: opened, closed, and asked to report its state.
 */
public interface FacePanelListener {
    void onOpen();

    void onClose();

    void onReportState();
}
