package com.gallevio.imagelib.camera;

/**
 * Told when the sticker pager or one of its grids starts or stops scrolling. A grid's scroll
 * report is the list-state report.
 */
public interface PageScrollListener extends FaceScrollListener {
    void onPagerStateChanged(int state);

    void onListStateChanged(int state);

    @Override
    default void onScrollStateChanged(int state) {
        onListStateChanged(state);
    }
}
