package com.gallevio.baselib.http;

/**
 * Callback of a {@link FileDownloader}: the download's progress in percent, then its result or error.
 */
public interface DownloadCallback<T> extends HttpCallback<T> {
    void onProgress(int progress);
}
