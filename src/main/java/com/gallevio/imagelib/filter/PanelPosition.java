/*
 * Immutable triple of a CameraFilterListView with a start index and an end index, fixed at
 * construction.
 */
package com.gallevio.imagelib.filter;

final class PanelPosition {
    final CameraFilterListView view;
    final int startIndex;
    final int endIndex;

    public PanelPosition(CameraFilterListView cameraFilterListView, int i, int i2) {
        this.view = cameraFilterListView;
        this.startIndex = i;
        this.endIndex = i2;
    }
}
