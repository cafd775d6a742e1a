package uk.co.senab.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the zoom-out call of a modified PhotoView (not served by any registry), over the
 * served PhotoViewAttacher 1.2.4: zoomOut brings the photo back to its smallest scale, then tells
 * the listener.
 */
public class ZoomOutPhotoViewAttacher extends PhotoViewAttacher {
    private OnZoomOutListener zoomOutListener;

    public ZoomOutPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public void setOnZoomOutListener(OnZoomOutListener listener) {
        zoomOutListener = listener;
    }

    public void zoomOut() {
        setScale(getMinimumScale(), false);
        if (zoomOutListener != null) {
            zoomOutListener.onZoomOut();
        }
    }
}
