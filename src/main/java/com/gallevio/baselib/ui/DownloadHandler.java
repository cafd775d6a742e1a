package com.gallevio.baselib.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the task and listener strongly, so both stay reachable until queued messages are handled.
 */
final class DownloadHandler extends Handler {
	final FileDownloadTask fileDownloader;
	private final DownloadListener listener;

	DownloadHandler(FileDownloadTask fileDownloader, DownloadListener listener) {
		this.fileDownloader = fileDownloader;
		this.listener = listener;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// Without a listener nothing happens, and the cleanup below is skipped too.
		if (listener == null) return;

		switch (msg.what) {
			case 52129:
				listener.onSuccess((String) msg.obj);
				// After success or error the downloader is cancelled and dropped. An error, a failed
				// unpack included, reaches the listener as a null output.
				if (fileDownloader.downloader != null) fileDownloader.downloader.cancel();
				fileDownloader.downloader = null;
				break;

			case 52130:
				listener.onSuccess(null);
				if (fileDownloader.downloader != null) fileDownloader.downloader.cancel();
				fileDownloader.downloader = null;
				break;

			case 52131: {
				listener.onProgress(msg.arg1);
			}
			break;
		}
	}
}
