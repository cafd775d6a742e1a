/*
 * Handles notification channels: getInstance returns the helper built by the Singleton holder's
 * create. createDefaultChannel registers a channel with id and name "Default" at importance 3,
 * NotificationManager.IMPORTANCE_DEFAULT, and throws below API 26. notifyWithChannel tags a
 * builder with a channel id on API 26 and above, then posts it with build() on API 16 and above,
 * or getNotification() before that.
 */
package com.gallevio.baselib.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.gallevio.baselib.common.AppContext;

import comroidapp.baselib.util.Singleton;

public final class NotificationChannelHelper {
    private static Singleton<NotificationChannelHelper> instanceHolder = new Singleton() {
        @Override
        protected final Object create() {
            return new NotificationChannelHelper();
        }
    };
    private NotificationChannel channel;

    public static NotificationChannelHelper getInstance() {
        return instanceHolder.get();
    }

    public static boolean supportsChannels() {
        // Channels exist only from API 26, Android 8.0.
        final boolean b = Build.VERSION.SDK_INT >= 26;
        return b;
    }

    public final void createDefaultChannel() throws Exception {
        if (supportsChannels()) {
            this.channel = new NotificationChannel("Default", "Default", 3);
            ((NotificationManager)AppContext.getContext().getSystemService("notification")).createNotificationChannel(this.channel);
            return;
        }
        // Callers must check supportsChannels first or catch this, since the method declares a
        // checked Exception.
        throw new Exception("API LEVEL MUST BE BIGGER THAN 26");
    }

    public static void notifyWithChannel(final NotificationManager notificationManager, final NotificationCompat.Builder builder, final int n, final String channelId) {
        // A null manager or builder means nothing is posted and nothing is reported.
        if (notificationManager == null || builder == null) {
            return;
        }
        if (supportsChannels()) {
            // The id should name a channel already created, such as "Default" from
            // createDefaultChannel.
            builder.setChannelId(channelId);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            // A call replaces an earlier notification only when it passes the same id.
            notificationManager.notify(n, builder.build());
            return;
        }
        // Below API 16, builder.build() is unavailable, so the older getNotification call is used.
        notificationManager.notify(n, builder.getNotification());
    }
}
