/*
 * Wraps a ResourceListener. On success it unwraps a FilterGroupResult into its FilterGroupList,
 * and it forwards errors and cancellation; a null inner listener makes every callback do nothing.
 */
package com.gallevio.imagelib.resources.filter;

import com.gallevio.baselib.resources.ResourceListener;

final class GroupResultListener implements ResourceListener {

    final FilterDownloadManager manager;
    final ResourceListener listener;

    GroupResultListener(FilterDownloadManager manager, ResourceListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        FilterGroupResult groupResult = (FilterGroupResult)result;
        if (listener != null) {
            // A null result is passed on as an empty FilterGroupList, so the inner listener never
            // receives null.
            listener.onSuccess(groupResult == null ? new FilterGroupList() : groupResult.filterGroups);
        }

    }

    @Override
    public final void onError(int errorCode, Exception exception) {
        if (listener != null) {
            listener.onError(errorCode, exception);
        }
    }

    @Override
    public final void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
