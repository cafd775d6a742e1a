/*
 * Declares two actions a dialog can request: retry and stop.
 */
package com.gallevio.baselib.ui;

public interface DialogCallback {
	void onRetry();

	void onStop();
}
