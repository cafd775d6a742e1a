package com.gallevio.cloudlib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports a push notification the user swiped away, by its push id.
 */
public final class DeleteNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushResultHandler.handleResult(intent, intent.getStringExtra("del_gcm_notification_push_id"), 13);
    }
}
