/*
 * Turns download callbacks into Messages for a weakly held FileDownloadHandler, using the codes it
 * switches on. 52161 carries the String result, 52162 carries the error code in arg1 and the
 * exception in obj, and 52163 carries the progress in arg1.
 */
package com.gallevio.baselib.ui;

import android.os.Message;

import com.gallevio.baselib.http.DownloadCallback;

import java.lang.ref.WeakReference;

final class DownloadMessageRelay implements DownloadCallback {
	private WeakReference<FileDownloadHandler> handlerRef;

	DownloadMessageRelay(FileDownloadHandler dialog) {
		handlerRef = new WeakReference<FileDownloadHandler>(dialog);
	}

	private void relay(final Message msg) {
		FileDownloadHandler handler = handlerRef == null ? null : handlerRef.get();
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onSuccess(Object object) {
		// The result must be a String or null, because any other type fails this cast.
		relay(Message.obtain(null, 52161, (String) object));
	}

	@Override
	public final void onError(int code, Exception ex) {
		relay(Message.obtain(null, 52162, code, 0, ex));
	}

	@Override
	public final void onProgress(int progress) {
		relay(Message.obtain(null, 52163, progress, 0));
	}
}
