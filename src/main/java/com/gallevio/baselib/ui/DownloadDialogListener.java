package com.gallevio.baselib.ui;

/**
 * A callback that for the download dialog
 *
 */
public interface DownloadDialogListener {
	/**
	 * Invoked when the dialog dismissed.
	 */
	void onDismissed();

	/**
	 * Called with the success result after the dialog has been asked to dismiss.
	 */
	void onDownloaded(String saveFilePath);
}
