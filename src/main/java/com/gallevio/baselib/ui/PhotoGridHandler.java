/*
 * A Handler tied to a PhotoGridDialogFragment that ignores every message it receives, though
 * posted runnables still run.
 */
package com.gallevio.baselib.ui;

import android.os.Handler;
import android.os.Message;

final class PhotoGridHandler extends Handler {
	final PhotoGridDialogFragment fragment;

	PhotoGridHandler(PhotoGridDialogFragment f) {
		this.fragment = f;
	}

	@Override
	public final void handleMessage(final Message msg) {
	}
}
