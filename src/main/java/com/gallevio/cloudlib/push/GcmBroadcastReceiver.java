package com.gallevio.cloudlib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevio.baselib.config.AppConfig;

/**
 * Receives the push service's messages and shows each as a notification; a tap on one is
 * reported, opens the app and, for likes, starts their count again.
 */
public final class GcmBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_TAP = "com.photogrid.lite.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            PushNotifierHolder.notifier.showNotification(context.getApplicationContext(), PushMessage.from(intent.getExtras()));
        } else if (ACTION_TAP.equals(intent.getAction())) {
            PushResultHandler.handleResult(intent, intent.getAction(), 12);
            if (intent.getByteExtra("del_gcm_notification_result_way", (byte) 0) == 1) {
                AppConfig.getInstance().putInt("like_notification_count", 1);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
