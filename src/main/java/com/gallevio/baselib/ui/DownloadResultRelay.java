/*
 * Forwards download callbacks as Messages to a DownloadHandler using 52129, 52130 and 52131, the
 * cases DownloadHandler switches on. The handler is held strongly, so it stays reachable for as
 * long as this relay does.
 */
package com.gallevio.baselib.ui;

import android.os.Message;

import com.gallevio.baselib.http.DownloadCallback;

final class DownloadResultRelay implements DownloadCallback {
	private final DownloadHandler handler;

	DownloadResultRelay(DownloadHandler handler) {
		this.handler = handler;
	}

	private void relay(final Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onSuccess(Object output) {
		relay(Message.obtain(null, 52129, (String) output));
	}

	@Override
	public final void onError(int code, final Exception exception) {
		relay(Message.obtain(null, 52130, code, 0, exception));
	}

	@Override
	public final void onProgress(int progress) {
		relay(Message.obtain(null, 52131, progress, 0));
	}
}
