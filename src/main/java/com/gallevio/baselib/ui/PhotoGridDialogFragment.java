/*
 * A DialogFragment that gets a Handler on attach for posting delayed work. It also reports whether
 * its activity and attachment still allow UI work.
 */
package com.gallevio.baselib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

public class PhotoGridDialogFragment extends DialogFragment {
	private Handler handler = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handler = new PhotoGridHandler(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		return super.onCreateDialog(bundle);
	}

	public final boolean postDelayed(Runnable runnable, long delayMillis) {
		Handler h = handler;
		// Before onAttach there is no handler, so nothing is posted and false is returned.
		if (h == null) return false;
		// Removing the runnable first means that posting the same runnable again restarts its
		// delay instead of queueing a second run.
		h.removeCallbacks(runnable);
		return h.postDelayed(runnable, delayMillis);
	}

	public final boolean isUnavailable() {
		return getActivity() == null || getActivity().isFinishing() || !isAdded();
	}
}
