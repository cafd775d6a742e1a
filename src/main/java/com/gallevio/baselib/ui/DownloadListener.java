package com.gallevio.baselib.ui;

/**
 * A callback result from the downloader.
 * 
 */
public interface DownloadListener {
	/**
	 * Invoked when file downloading success.
	 * 
	 * @param output the result of the download.
	 */
	void onSuccess(String output);

	/**
	 * Invoked when file downloading progress.
	 * 
	 * @param progress the current progress of the downloading.
	 */
	void onProgress(int progress);
}
