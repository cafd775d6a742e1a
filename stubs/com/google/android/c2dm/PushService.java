package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the push service (GCM/FCM), which this machine does not have: it delivers a push
 * message's data to the app as the service does, in a RECEIVE broadcast to the app's package.
 */
public final class PushService {
    private PushService() {
    }

    public static void deliver(Context context, Bundle data) {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName()).putExtras(data));
    }
}
