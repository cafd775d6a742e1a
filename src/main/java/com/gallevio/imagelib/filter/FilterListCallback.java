package com.gallevio.imagelib.filter;

import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.imagelib.resources.filter.FilterGroupList;

import java.lang.ref.WeakReference;

/**
 * Holds the list view weakly. Errors and cancellation are ignored.
 */
final class FilterListCallback implements ResourceListener {
    final WeakReference<FilterListView> viewRef;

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
            ((FilterListView) this.viewRef.get()).post(new Runnable() {
                @Override
                public final void run() {
                    ((FilterListView) viewRef.get()).showGroups(filterGroupList);
                }
            });
        }
    }

    private FilterListCallback(FilterListView filterListView) {
        this.viewRef = new WeakReference<>(filterListView);
    }

    FilterListCallback(FilterListView filterListView, byte b) {
        this(filterListView);
    }
}
