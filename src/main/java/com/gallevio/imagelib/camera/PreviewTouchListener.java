/*
 * Handles touches on the camera preview. A two-finger pinch zooms the camera controller. A touch
 * whose horizontal travel stays under 100 px focuses at that point, or captures a shot in effect
 * mode. A longer horizontal swipe switches the filter, with true passed for a rightward swipe and
 * false for a leftward one. While the controller has an interaction callback, most events are
 * consumed without effect, and a release over an open face, music or bottom panel closes it.
 * ACTION_DOWN stores startX and ACTION_POINTER_DOWN stores startDistance, baseZoom and zoomMode;
 * the later MOVE and UP events read them.
 */
package com.gallevio.imagelib.camera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gallevio.baselib.common.AnalyticsTracker;

final class PreviewTouchListener implements View.OnTouchListener
{
    final CameraPreivewFragment fragment;
    /**
     * Used on release as the focus view's width, to centre it on the tap point.
     */
    final int startProgress;
    /**
     * Used on release as the focus view's height, to centre it on the tap point.
     */
    final int maxProgress;
    /**
     * The x position at ACTION_DOWN, which ACTION_UP compares with the release x to tell a tap
     * from a swipe.
     */
    private float startX;
    /**
     * Finger spacing when the second pointer went down; pinch scale is measured against it.
     */
    private float startDistance;
    /**
     * Set to 1 by a second finger going down and back to 0 by the next ACTION_UP, which it
     * consumes, so lifting after a pinch never counts as a tap or swipe.
     */
    private int zoomMode;
    /**
     * The controller zoom when the pinch began; the pinch adds to or subtracts from it.
     */
    private int baseZoom;
    /**
     * Horizontal travel in pixels that separates a tap from a swipe.
     */
    private float swipeThreshold;

    PreviewTouchListener(final CameraPreivewFragment fragment, final int startProgress, final int maxProgress) {
        this.fragment = fragment;
        this.startProgress = startProgress;
        this.maxProgress = maxProgress;
        this.startDistance = 1.0f;
        this.zoomMode = 0;
        this.baseZoom = 0;
        this.swipeThreshold = 100.0f;
    }
    
    /**
     * The straight-line distance between pointers 0 and 1, so the event must contain at least two
     * pointers.
     */
    private static float disantceBetween(final MotionEvent motionEvent) {
        final float dx = motionEvent.getX(0) - motionEvent.getX(1);
        final float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Masking drops the pointer index, so a second finger arrives as ACTION_POINTER_DOWN and
        // its lift as ACTION_POINTER_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            default: {
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // While the controller has an interaction callback, a pinch does not start.
                if (this.fragment.cameraController != null && this.fragment.cameraController.getInteractionCallback() != null) {
                    return true;
                }
                if (this.fragment.cameraController != null) {
                    this.startDistance = disantceBetween(motionEvent);
                    // zoomMode is set even when zoom is unsupported; ACTION_MOVE checks support
                    // again before it zooms.
                    this.zoomMode = 1;
                    this.baseZoom = this.fragment.cameraController.getZoom();
                    if (this.fragment.cameraController.isZoomSupported()) {
                        this.fragment.zoomLayout.setVisibility(View.VISIBLE);
                        this.fragment.zoomLayout.startAnimation(this.fragment.fadeInAnimation);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (this.fragment.cameraController != null && this.fragment.cameraController.getInteractionCallback() != null) {
                    return true;
                }
                if (this.fragment.cameraController != null && this.fragment.cameraController.isZoomSupported()) {
                    // When a finger lifts, the zoom slider hides after 2 s, both bars are shown
                    // again, and touchEndRunnable runs after 2 s.
                    this.fragment.handler.postDelayed(this.fragment.hideZoomRunnable, 2000L);
                }
                this.fragment.setTopBarVisible(true);
                this.fragment.setBottomBarVisible(true);
                this.fragment.handler.postDelayed(this.fragment.touchEndRunnable, 2000L);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // While touch is locked, the down event is not consumed.
                if (this.fragment.touchLocked) {
                    return false;
                }
                if (this.fragment.cameraController != null && this.fragment.cameraController.getInteractionCallback() != null) {
                    if (this.fragment.isPanelShown("FACE_LIST_VIEW") || this.fragment.isPanelShown("MUSIC_LIST_VIEW") || this.fragment.bottomPanel.isShown()) {
                        return true;
                    }
                    this.fragment.cameraController.getInteractionCallback();
                    motionEvent.getX();
                    motionEvent.getY();
                    return true;
                }
                else {
                    // Focus state is reset for a new touch unless effect mode is on without a
                    // custom filter.
                    if (!this.fragment.isEffectMode || FilterSelection.isCustom) {
                        // A focus lock stops the pending focus from being cancelled.
                        if (this.fragment.cameraController != null && !this.fragment.cameraController.isFocusLocked() && this.fragment.cameraController != null) {
                            this.fragment.cameraController.cancelFocus();
                        }
                        this.fragment.touchMoved = false;
                        this.fragment.touchDown = true;
                    }
                    this.startX = motionEvent.getX();
                    return true;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.fragment.cameraController != null && this.fragment.cameraController.getInteractionCallback() != null) {
                    if (this.fragment.isPanelShown("FACE_LIST_VIEW") || this.fragment.isPanelShown("MUSIC_LIST_VIEW") || this.fragment.bottomPanel.isShown()) {
                        return true;
                    }
                    this.fragment.cameraController.getInteractionCallback();
                    motionEvent.getX();
                    motionEvent.getY();
                    return true;
                }
                else if (this.fragment.cameraController != null && this.zoomMode == 1 && this.fragment.cameraController.isZoomSupported() && motionEvent.getPointerCount() >= 2) {
                    // Pinch scale relative to the distance at the second finger's down event
                    float zoom;
                    // With getMaxZoom 30 and baseZoom 10: scale 1.5 gives 10 + 1.5 × 3 = 14.5,
                    // cast to 14; scale 0.5 gives 10 − 3 / 0.5 = 4.
                    final float scale = zoom = disantceBetween(motionEvent) / this.startDistance;
                    if (scale >= 1.0f) {
                        zoom = this.baseZoom + scale * (this.fragment.cameraController.getMaxZoom() / 10.0f);
                    }
                    else {
                        zoom = this.baseZoom - this.fragment.cameraController.getMaxZoom() / 10.0f / scale;
                    }
                    this.fragment.cameraController.setZoom((int)zoom);
                    // The zoom is read back from the controller, not taken from the computed
                    // value, and written to FilterSelection.faceCountLimit and the zoom slider.
                    FilterSelection.faceCountLimit = this.fragment.cameraController.getZoom();
                    this.fragment.zoomSeekBar.setProgress(this.fragment.cameraController.getZoom());
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();
                // With no controller, the release is not consumed and nothing else runs.
                if (this.fragment.cameraController == null) {
                    return false;
                }
                // The release that ends a pinch, or any release while touch is locked, resets
                // zoomMode and is not consumed.
                if (this.fragment.touchLocked || this.zoomMode == 1) {
                    this.zoomMode = 0;
                    return false;
                }
                if (this.fragment.cameraController != null && this.fragment.cameraController.getInteractionCallback() != null) {
                    if (this.fragment.isPanelShown("FACE_LIST_VIEW") || this.fragment.isPanelShown("MUSIC_LIST_VIEW") || this.fragment.bottomPanel.isShown()) {
                        // A release over an open panel closes it through the close button, the
                        // same as pressing close.
                        this.fragment.closeButton.performClick();
                        return true;
                    }
                    this.fragment.cameraController.getInteractionCallback();
                    motionEvent.getX();
                    motionEvent.getY();
                    return true;
                }
                else {
                    if (Math.abs(x - this.startX) < this.swipeThreshold) {
                        if (this.fragment.previewView != null) {
                            // In effect mode without a custom filter, a tap captures when no menu
                            // is open and capture is enabled; with a menu open, the tap closes it.
                            if (this.fragment.isEffectMode && !FilterSelection.isCustom) {
                                if (!this.fragment.isMenuOpen() && !this.fragment.isSubMenuOpen()) {
                                    if (this.fragment.isCaptureEnabled()) {
                                        this.fragment.startCapture(false);
                                    }
                                }
                                else {
                                    this.fragment.closeButton.performClick();
                                }
                            }
                            else {
                                // A focus tap within 2 s of the last one is consumed and ignored,
                                // and touchEndRunnable is not scheduled.
                                if (System.currentTimeMillis() - this.fragment.lastFocusTime <= 2000L) {
                                    return true;
                                }
                                this.fragment.closeButton.performClick();
                                this.fragment.focusView.setVisibility(View.VISIBLE);
                                this.fragment.focusView.startAnimation(this.fragment.fadeInAnimation);
                                this.fragment.cameraController.focusAt(x, y);
                                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.fragment.focusView.getLayoutParams();
                                // Centres the focus view on the tap: a tap at x 500 with a width
                                // of 120 gives leftMargin 440. With previewWidth 1080, a tap at x
                                // 1060 gives leftMargin 1000; since 1000 + 120 > 1080, rightMargin
                                // becomes −40.
                                layoutParams.leftMargin = (int)(x - this.startProgress / 2);
                                layoutParams.topMargin = (int)(y - this.maxProgress / 2);
                                if (layoutParams.leftMargin + this.startProgress > this.fragment.previewWidth) {
                                    layoutParams.rightMargin = this.fragment.previewWidth - (layoutParams.leftMargin + this.startProgress);
                                }
                                if (layoutParams.topMargin + this.maxProgress > this.fragment.previewHeight) {
                                    layoutParams.bottomMargin = this.fragment.previewHeight - (layoutParams.topMargin + this.maxProgress);
                                }
                                this.fragment.focusView.setLayoutParams(layoutParams);
                                // The focus marker hides after 300 ms.
                                this.fragment.handler.postDelayed(this.fragment.hideFocusRunnable, 300L);
                                if (this.fragment.cameraController.isZoomSupported()) {
                                    this.fragment.zoomLayout.setVisibility(View.VISIBLE);
                                    this.fragment.zoomLayout.startAnimation(this.fragment.fadeInAnimation);
                                    this.fragment.handler.postDelayed(this.fragment.hideZoomRunnable, 2000L);
                                }
                                // Records the time that the 2-s guard above compares against.
                                this.fragment.lastFocusTime = System.currentTimeMillis();
                            }
                        }
                    }
                    else if (x - this.startX > this.swipeThreshold) {
                        // Swiping does nothing in camera mode 12, during a switch, while a sticker
                        // config is set, or when the filter is locked. Camera filters are kept on
                        // the fragment (see CameraFilterSelectionListener), so the swipe steps from the
                        // fragment's choice.
                        if (this.fragment.cameraMode != 12 && this.fragment.filterSwitcher != null && !this.fragment.filterSwitcher.isSwitching() && FilterSelection.lastStickerConfig == null) {
                            if (!this.fragment.filterLocked) {
                                AnalyticsTracker.track();
                                if (this.fragment.useCameraFilters) {
                                    this.fragment.filterController.switchFilter(this.fragment.selectedFilterGroup, this.fragment.selectedFilter, true);
                                }
                                else {
                                    this.fragment.filterController.switchFilter(FilterSelection.selGroup, FilterSelection.selFilter, true);
                                }
                            }
                        }
                    }
                    else if (x - this.startX < -this.swipeThreshold && this.fragment.cameraMode != 12 && this.fragment.filterSwitcher != null && !this.fragment.filterSwitcher.isSwitching() && FilterSelection.lastStickerConfig == null && !this.fragment.filterLocked) {
                        AnalyticsTracker.track();
                        if (this.fragment.useCameraFilters) {
                            this.fragment.filterController.switchFilter(this.fragment.selectedFilterGroup, this.fragment.selectedFilter, false);
                        }
                        else {
                            this.fragment.filterController.switchFilter(FilterSelection.selGroup, FilterSelection.selFilter, false);
                        }
                    }
                    // After any release handled here, including swipes that were blocked,
                    // touchEndRunnable runs after 2 s.
                    this.fragment.handler.postDelayed(this.fragment.touchEndRunnable, 2000L);
                    return true;
                }
            }
        }
        // Other actions, such as ACTION_CANCEL, are consumed without effect.
        return true;
    }
}
