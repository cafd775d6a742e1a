/*
 * Forwards a loaded filter group list to a FilterProcessPanel by sending message 1, with the list
 * attached, to the panel's handler, so the list is handled on that handler's thread. The panel is
 * referenced weakly, and a collected panel drops the result. Errors and cancellation are ignored.
 */
package com.gallevio.imagelib.filter;

import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.imagelib.resources.filter.FilterGroupList;

import java.lang.ref.WeakReference;

final class FilterProcessCallback implements ResourceListener {
    private final WeakReference<FilterProcessPanel> panelRef;

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onError(int i, Exception exception) {
    }

    @Override
    public final void onSuccess(Object obj) {
        FilterGroupList filterGroupList = (FilterGroupList) obj;
        if (this.panelRef != null && this.panelRef.get() != null) {
            this.panelRef.get().handler.obtainMessage(1, filterGroupList).sendToTarget();
        }
    }

    private FilterProcessCallback(FilterProcessPanel filterProcessPanel) {
        this.panelRef = new WeakReference<>(filterProcessPanel);
    }

    FilterProcessCallback(FilterProcessPanel filterProcessPanel, byte b) {
        this(filterProcessPanel);
    }
}
