/*
 * Negative button of the retry dialog: it only closes that dialog and leaves the detail dialog in
 * its reset DOWNLOAD state.
 */
package com.gallevio.baselib.ui;

import android.content.DialogInterface;

final class RetryCancelClickListener implements DialogInterface.OnClickListener {

    final BaseDetailDialog dialog;

    RetryCancelClickListener(BaseDetailDialog detailDialog) {
        dialog=detailDialog;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        if (paramDialogInterface != null) {
            paramDialogInterface.dismiss();
        }
    }
}
