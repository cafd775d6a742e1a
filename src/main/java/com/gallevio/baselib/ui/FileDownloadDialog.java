/*
 * Shows a dialog that downloads a file on a background thread and displays its progress.
 * newInstance packs the arguments into a Bundle, and onCreateDialog reads them, builds the view
 * and starts a FileDownloader. The downloader's callbacks pass through DownloadMessageRelay to a
 * FileDownloadHandler, which updates the views and calls the listener on the thread that created
 * it. A failure reveals the retry view, and onClick then starts a new FileDownloader built from
 * the old one. Detaching, dismissing, canceling and the cancel button each cancel the running
 * download.
 */
package com.gallevio.baselib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.http.FileDownloader;
import com.gallevio.baselib.http.NetworkUtils;

public class FileDownloadDialog extends DialogFragment implements View.OnClickListener {
	ProgressBar progressBar;
	TextView progressText;
	View refreshView;

	FileDownloadHandler handler = null;
	/**
	 * Only newInstance sets this field, and it is not stored in the arguments, so a fragment
	 * recreated from saved state has no listener.
	 */
	DownloadDialogListener listener;

	private FileDownloader downloader;

	public static FileDownloadDialog newInstance(String url, String savePath, String decompressPath, boolean showCancelButton, DownloadDialogListener listener) {
		FileDownloadDialog df = new FileDownloadDialog();
		df.listener = listener;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("savePath", savePath);
		bundle.putString("decompressPath", decompressPath);
		// Because newInstance always stores true here, onCreateDialog wires the retry view to
		// onClick.
		bundle.putBoolean("showRetry", true);
		bundle.putBoolean("showCancelButton", showCancelButton);
		df.setArguments(bundle);
		return df;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelDownload();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();

		handler = new FileDownloadHandler(this);

		Bundle bundle = getArguments();
		// Returning null after setShowsDialog(false) keeps the fragment but shows no dialog. This
		// happens when there is no activity, the activity is finishing, or the url or save path is
		// missing.
		if (activity == null || activity.isFinishing() || bundle == null) {
			setShowsDialog(false);
			return null;
		}

		String url = bundle.getString("url");
		if (url == null) {
			setShowsDialog(false);
			return null;
		}
		String savePath = bundle.getString("savePath");
		if (savePath == null) {
			setShowsDialog(false);
			return null;
		}

		// decompressPath may be null and is passed on to FileDownloader unchecked.
		String decompressPath = bundle.getString("decompressPath");

		View layout = LayoutInflater.from(activity).inflate(R.layout.base_download_dialog, null);

		refreshView = layout.findViewById(R.id.download_refresh);
		if (bundle.getBoolean("showRetry")) {
			refreshView.setOnClickListener(this);
		} else {
			refreshView.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) layout.findViewById(R.id.download_progress);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressText = (TextView) layout.findViewById(R.id.download_text_progress);
		// A null label means no negative button is added. When showCancelButton is absent the
		// default is true, so the button is shown.
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setTitle(R.string.base_download_text).setNegativeButton(bundle.getBoolean("showCancelButton", true) ? activity.getString(R.string.base_download_cancel) : null,
			new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					cancelDownload();
					dismiss();
				}
			}).setCancelable(false).create();
		// Together with setCancelable(false), this leaves the negative button as the user's only
		// way to close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		// The retry view starts hidden whatever showRetry says. FileDownloadHandler shows it again
		// on failure.
		refreshView.setVisibility(View.GONE);
		downloader = new FileDownloader(url, savePath, decompressPath, new DownloadMessageRelay(handler));
		downloader.setConnectTimeout(20000);
		downloader.setReadTimeout(20000);
		// The download runs on its own thread named DownLoader, and results come back only through
		// the relay and the handler.
		new Thread(downloader, "DownLoader").start();
		return dialog;
	}

	@Override
	public void dismiss() {
		// Every dismiss goes through dismissAllowingStateLoss, so it can still run after the
		// activity state has been saved, as when FileDownloadHandler dismisses on success.
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		int i = view.getId();
		if (i == R.id.download_refresh) {
			if (!NetworkUtils.isAnyNetworkConnected(getActivity())) {
				NetworkUtils.showNetworkErrorDialog(getActivity());
			} else if (downloader != null) {
				// A new FileDownloader is built from the previous one instead of the previous one
				// being restarted.
				downloader = new FileDownloader(downloader);
				refreshView.setVisibility(View.GONE);
				progressText.setText("");
				progressBar.setProgress(0);

				((View) progressBar.getParent()).setVisibility(View.VISIBLE);

				// Puts back the downloading title after a failure has set base_download_failed.
				updateTitle(true);

				new Thread(downloader, "DownLoader").start();
			}

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// On success FileDownloadHandler clears listener before it dismisses. As a result,
		// onDismissed fires only for dismissals that do not come from a completed download.
		if (listener != null) {
			listener.onDismissed();
		}
		cancelDownload();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelDownload();
	}

	/**
	 * Calling this more than once is harmless, because later calls find downloader null and do
	 * nothing.
	 */
	final void cancelDownload() {
		if (downloader != null) {
			downloader.cancel();
		}
		downloader = null;
	}

	final void updateTitle(boolean downloading) {
		// getDialog returns null when onCreateDialog returned null, and in that case the title is
		// left unchanged.
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog != null) {
			if (!downloading) {
				alertDialog.setTitle(R.string.base_download_failed);
			} else {
				alertDialog.setTitle(R.string.base_download_text);
			}
		}
	}
}
