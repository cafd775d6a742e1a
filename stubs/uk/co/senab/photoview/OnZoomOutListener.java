package uk.co.senab.photoview;

/**
 * Stand-in for a listener of a modified PhotoView (not served by any registry): the photo is back
 * at its smallest scale.
 */
public interface OnZoomOutListener {
    void onZoomOut();
}
