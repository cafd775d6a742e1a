package com.gallevio.baselib.view;

public interface OnLoadMoreListener {
    /** The list reached its end; true when the next page is being loaded. */
    boolean onLoadMore();
}
