package com.gallevio.imagelib.filter;

import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.imagelib.resources.filter.FilterGroupList;

import java.lang.ref.WeakReference;

/**
 * Holds the list view weakly. A network failure loads the cached catalogue; cancellation is ignored.
 */
final class FilterListCallback implements ResourceListener {
    final WeakReference<FilterListView> viewRef;

    @Override
    public final void onCancelled() {
    }

    /**
     * Codes 101 to 103 are the cache's own failures; any other is the request's (no
     * answer, an HTTP error).
     */
    @Override
    public final void onError(int i, Exception exception) {
        FilterListView view = viewRef.get();
        if (view != null && (i < 101 || i > 103)) {
            view.load(2);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        final FilterGroupList filterGroupList = (FilterGroupList) obj;
        if (this.viewRef != null && this.viewRef.get() != null) {
            this.viewRef.get().post(new Runnable() {
                @Override
                public final void run() {
                    viewRef.get().showGroups(filterGroupList);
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
