/*
 * Drives PushService.deliver with message bundles whose avatar and preview point at images served
 * from a temporary folder. It then checks the posted notification through the Robolectric
 * NotificationManager shadow, and the records the stats server receives. deliver takes a snapshot
 * of the posted notifications first and waits on the main looper for one not in that snapshot, so
 * each test gets the notification its own message produced. Tapping or dismissing is done by
 * sending the notification's content or delete PendingIntent, and the reports these cause are
 * polled for by substring.
 */
package com.gallevio.cloudlib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.gallevio.baselib.config.AppConfig;
import com.gallevio.photogrid.MainPage;
import com.google.android.c2dm.PushService;
import com.photogrid.lite.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.LocalServers;
import server.StatsServer;
import server.TemplateServer;

/**
 * Push messages from the push service stand-in to the shown notification, its tap and its dismissal,
 * with the images from a stand-in host and the reports on the stats server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Shared by all tests in the class; started once before them and stopped once after them.
     */
    private static TemplateServer images;

    @BeforeClass
    public static void startImageHost() throws Exception {
        // The host serves the folder's files under /files/, so the two copies become reachable as
        // baseUrl()/files/avatar.png and baseUrl()/files/preview.png; a name such as missing.png
        // is not in the folder.
        File folder = Files.createTempDirectory("push-images").toFile();
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(folder, "avatar.png").toPath());
        Files.copy(new File("src/main/res/drawable/cloudlib_template_builtin.png").toPath(), new File(folder, "preview.png").toPath());
        images = TemplateServer.start(0, folder);
    }

    @AfterClass
    public static void stopImageHost() {
        images.stop();
    }

    /** Delivers a message with notification id 7 and tag "push", and any more keys and values given. */
    private static Notification deliver(String type, String avatar, String preview, String pushId, String... more) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("text", "A " + type + " for you");
        data.putString("avatar", avatar == null ? null : images.baseUrl() + "/files/" + avatar);
        data.putString("preview", preview == null ? null : images.baseUrl() + "/files/" + preview);
        data.putString("push_id", pushId);
        data.putString("notification_id", "7");
        data.putString("tag", "push");
        // Extras come as key and value pairs put after the defaults, so passing notification_id
        // and 8 replaces the 7; an odd count of extras throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            data.putString(more[i], more[i + 1]);
        }
        PushService.deliver(app, data);
        // A one-element array lets the lambda hand back the found notification, since a lambda can
        // only capture effectively final locals.
        Notification[] posted = {null};
        assertTrue(LocalServers.waitForMainLooper(() -> (posted[0] = shadowOf(manager).getAllNotifications().stream()
                .filter(shown -> !before.contains(shown)).findFirst().orElse(null)) != null));
        return posted[0];
    }

    /**
     * Polls through LocalServers.waitForMainLooper until some record on the stats server contains
     * the given substring.
     */
    private static boolean reported(StatsServer stats, String part) throws Exception {
        return LocalServers.waitForMainLooper(() -> stats.records.stream().anyMatch(record -> record.contains(part)));
    }

    @Test
    public void aCommentIsShownWithItsPreviewAndItsTapAndItsDismissalAfterAnotherIsShownAreReported() throws Exception {
        StatsServer stats = LocalServers.stats();
        Notification notification = deliver("COMMENT", "avatar.png", "preview.png", "42");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification("push", 7));
        assertEquals("Default", notification.getChannelId());
        assertEquals(R.layout.cloud_push_notification_normal, notification.contentView.getLayoutId());
        assertEquals(R.layout.cloud_push_notification_big, notification.bigContentView.getLayoutId());
        // Showing is reported with operation=1 under the notification table, and the push id 42 is
        // reported together with code 5.
        assertTrue(reported(stats, "_table=gridlite_sn_notification2&") && reported(stats, "result_way=2&operation=1&gcm_id=0"));
        assertTrue(reported(stats, "push_id=42&code=5"));

        // The tap reports operation=2 with gcm_id=0 and starts MainPage.
        notification.contentIntent.send();
        assertTrue(reported(stats, "result_way=2&operation=2&gcm_id=0"));
        assertEquals(MainPage.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A second message under notification id 8 is posted before the first one's delete intent
        // fires; that dismissal reports gcm_id=42, the push id of the first message.
        deliver("MENTION", null, null, "43", "notification_id", "8");
        notification.deleteIntent.send();
        assertTrue(reported(stats, "result_way=6&operation=2&gcm_id=42"));
    }

    @Test
    public void aMessageOfATypeTheAppDoesNotKnowIsShownAsOneOfNoType() throws Exception {
        Notification notification = deliver("GIFT", "avatar.png", null, "60", "notification_id", "gift");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // An unknown type still posts a notification, and the non-numeric notification id gift
        // ends up as id 0 under the message's tag.
        assertNotNull(shadowOf(manager).getNotification("push", 0));
        assertEquals(R.layout.cloud_push_notification_normal, notification.contentView.getLayoutId());
    }

    @Test
    public void likesShareOneNotificationWhoseCounterATapStartsAgain() throws Exception {
        // The stored like counter starts at 1. The first like then shows number 0 and the second
        // number 2, both posted under tag like_notification_tag and id 4097 instead of the
        // message's tag push and id 7, so only one notification remains.
        AppConfig.getInstance().putInt("like_notification_count", 1);
        // The avatar URL names a file the host does not have, and the posted like has no big
        // content view.
        Notification first = deliver("LIKE", "missing.png", null, "50");
        assertNull(first.bigContentView);
        assertEquals("SOCIAL_LIKE", first.getGroup());
        assertEquals(0, first.number);
        Notification second = deliver("LIKE", null, null, "like-51");
        assertEquals(2, second.number);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNotNull(shadowOf(manager).getNotification("like_notification_tag", 4097));

        second.contentIntent.send();
        // Idling runs the work the tap posted, after which the stored counter reads 1 again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppConfig.getInstance().getInt("like_notification_count", 0));

        // A push id that is no number is reported as 0.
        second.deleteIntent.send();
        assertTrue(reported(LocalServers.stats(), "result_way=6&operation=2&gcm_id=0"));
    }
}
