/*
 * Callbacks for a mode change and for a send request with a timeout.
 */
package com.gallevio.photogrid.backup;

import android.content.Context;

public interface BackupListener {
    void onModeChanged(int mode);

    void onSendRequested(Context context, int timeOut);
}
