package com.gallevio.cloudlib.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.gallevio.cloudlib.sns.data.NotificationType;

/**
 * A push message as the push service hands it over: its data bundle, with the keys type (a
 * NotificationType name), text, avatar, preview, app_icon, push_id, notification_id and tag. The
 * whole bundle travels on in the notification's tap intent.
 */
final class PushMessage {
    NotificationType type;
    String text;
    String avatarUrl;
    String previewUrl;
    boolean useAppIcon;
    Bundle extras;
    int defaults;
    String pushId;
    int notificationId;
    String tag;

    static PushMessage from(Bundle data) {
        PushMessage msg = new PushMessage();
        String type = data.getString("type");
        try {
            msg.type = TextUtils.isEmpty(type) ? null : NotificationType.valueOf(type);
        } catch (IllegalArgumentException e) {
            // A type the app doesn't know is shown as a message without one.
        }
        msg.text = data.getString("text");
        msg.avatarUrl = data.getString("avatar");
        msg.previewUrl = data.getString("preview");
        msg.useAppIcon = "1".equals(data.getString("app_icon"));
        msg.pushId = data.getString("push_id");
        String id = data.getString("notification_id");
        try {
            msg.notificationId = TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // An id that is no number is taken as none (0).
        }
        msg.tag = data.getString("tag");
        msg.extras = data;
        return msg;
    }
}
