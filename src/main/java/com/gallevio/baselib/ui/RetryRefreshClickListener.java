/*
 * Retry button inside the retry dialog: it closes that dialog and runs doDownload again, which
 * checks the network again before starting.
 */
package com.gallevio.baselib.ui;

import android.view.View;

final class RetryRefreshClickListener implements View.OnClickListener {

    final BaseDetailDialog dialog;

    RetryRefreshClickListener(BaseDetailDialog detailDialog) {
        dialog = detailDialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.retryDialog != null) {
            dialog.retryDialog.dismiss();
        }
        dialog.doDownload();
    }
}
