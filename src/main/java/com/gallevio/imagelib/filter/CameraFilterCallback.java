/*
 * Receives a loaded filter group list and hands it to a CameraFilterListView on that view's UI
 * thread by posting a runnable to it. The view is held through a weak reference, so a pending load
 * does not keep it alive, and if it is already gone the result is dropped. Errors and cancellation
 * are ignored.
 */
package com.gallevio.imagelib.filter;

import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.imagelib.resources.filter.FilterGroupList;

import java.lang.ref.WeakReference;

final class CameraFilterCallback implements ResourceListener {
    final WeakReference<CameraFilterListView> viewRef;

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onError(int i, Exception exception) {
    }

    @Override
    public final void onSuccess(Object obj) {
        final FilterGroupList filterGroupList = (FilterGroupList) obj;
        if (this.viewRef != null && this.viewRef.get() != null) {
            this.viewRef.get().post(new Runnable() {
                @Override
                public final void run() {
                    CameraFilterListView.addInstalledGroups(viewRef.get(), filterGroupList);
                }
            });
        }
    }

    private CameraFilterCallback(CameraFilterListView cameraFilterListView) {
        this.viewRef = new WeakReference<>(cameraFilterListView);
    }

    /**
     * The byte argument is not read; construction goes through the private constructor.
     */
    CameraFilterCallback(CameraFilterListView cameraFilterListView, byte b) {
        this(cameraFilterListView);
    }
}
