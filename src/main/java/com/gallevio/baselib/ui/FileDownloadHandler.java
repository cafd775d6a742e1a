package com.gallevio.baselib.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class FileDownloadHandler extends Handler {
	private final WeakReference<FileDownloadDialog> dialogRef;

	FileDownloadHandler(FileDownloadDialog dialog) {
		dialogRef = new WeakReference<FileDownloadDialog>(dialog);
	}

	@Override
	public final void handleMessage(final Message msg) {
		FileDownloadDialog dialog = dialogRef == null ? null : dialogRef.get();
		if (dialog == null) return;
		// Messages that arrive after the fragment has been removed are ignored.
		if (!dialog.isAdded()) return;

		switch (msg.what) {
			case 52161:
				// Dismiss comes first and the listener second. onDismiss also cancels the
				// downloader; the listener is taken off first, so a success is not also reported
				// as a dismissal.
				DownloadDialogListener listener = dialog.listener;
				dialog.listener = null;
				dialog.dismiss();
				if (listener != null) {
					listener.onDownloaded((String) msg.obj);
				}
				break;

			case 52162:
				// Shows the failure title, reveals retry and hides the progress area. A retry
				// click in onClick reverses each of these.
				dialog.updateTitle(false);
				if (dialog.refreshView != null) dialog.refreshView.setVisibility(View.VISIBLE);
				if (dialog.progressBar != null) {
					final View parent = (View) dialog.progressBar.getParent();
					parent.setVisibility(View.GONE);
				}

				break;

			case 52163:
				if (dialog.progressBar != null) dialog.progressBar.setProgress(msg.arg1);
				// arg1 is treated as a percent that matches the bar's max of 100; for example, 42
				// shows "42%".
				if (dialog.progressText != null) dialog.progressText.setText(msg.arg1 + "%");
				break;
		}
	}
}
