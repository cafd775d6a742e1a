/*
 * Shows or hides the fragment's face indicator as an Rx observer receives Boolean values, and
 * records each value on the fragment as indicatorVisible. An error hides the indicator and
 * completion does nothing. While the fragment has no indicator view, every event is ignored.
 */
package com.gallevio.imagelib.camera;

import android.view.View;

import rx.Observer;

final class FaceIndicatorObserver implements Observer
{
    final CameraPreivewFragment fragment;

    FaceIndicatorObserver(final CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onCompleted() {
    }
    
    @Override
    public final void onNext(final Object o) {
        // Each value must be a Boolean: any other type throws ClassCastException here, and a null
        // throws when it is unboxed at the if below.
        final Boolean visible = (Boolean)o;
        if (this.fragment.indicatorView != null) {
            this.fragment.indicatorVisible = visible;
            final View indicator = this.fragment.indicatorView;
            int visibility;
            if (visible) {
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.GONE;
            }
            indicator.setVisibility(visibility);
        }
    }
    
    @Override
    public final void onError(final Throwable t) {
        if (this.fragment.indicatorView != null) {
            this.fragment.indicatorView.setVisibility(View.GONE);
        }
    }
}
