/*
 * Receives messages on the thread this handler belongs to and turns them into calls on a
 * BaseDetailDialog that it holds only weakly. Each message is dropped once the dialog has been
 * collected or reports itself unavailable.
 */
package com.gallevio.baselib.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class DetailDialogHandler extends Handler {
	private final WeakReference<BaseDetailDialog> dialogRef;

	protected DetailDialogHandler(BaseDetailDialog dialog) {
		dialogRef = new WeakReference<BaseDetailDialog>(dialog);
	}

	@Override
	public final void handleMessage(final Message msg) {
		BaseDetailDialog dialog = dialogRef == null ? null : dialogRef.get();
		if (dialog == null) return;
		if (dialog.isUnavailable()) return;

		switch (msg.what) {
			case 52161:
				dialog.onDownloadComplete(msg);
				break;

			case 52162:
				dialog.onDownloadFailed(msg);
				break;

			case 52163:
				// arg1 holds the progress value that DetailMessageRelay puts there.
				if (dialog.progressBar != null) dialog.progressBar.setProgress(msg.arg1);
				break;
		}
	}
}
