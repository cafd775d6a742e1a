/*
 * Adapts download callbacks into Messages for a weakly held DetailDialogHandler. A success puts
 * the String result in obj, an error puts the code in arg1 and the exception in obj, and progress
 * goes in arg1.
 */
package com.gallevio.baselib.ui;

import android.os.Message;

import com.gallevio.baselib.http.DownloadCallback;

import java.lang.ref.WeakReference;

public class DetailMessageRelay implements DownloadCallback<String> {
	private WeakReference<DetailDialogHandler> dialogRef;

	protected DetailMessageRelay(DetailDialogHandler dialog) {
		dialogRef = new WeakReference<DetailDialogHandler>(dialog);
	}

	/**
	 * Once the handler has been collected, events are dropped silently.
	 */
	private void relay(final Message msg) {
		DetailDialogHandler handler = dialogRef == null ? null : dialogRef.get();
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onSuccess(String object) {
		relay(Message.obtain(null, 52161, object));
	}

	@Override
	public void onError(int code, Exception ex) {
		relay(Message.obtain(null, 52162, code, 0, ex));
	}

	@Override
	public void onProgress(int progress) {
		relay(Message.obtain(null, 52163, progress, 0));
	}
}
