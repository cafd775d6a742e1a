/*
 * Opens the feed screen the way the launcher does, against a server that serves a temporary folder
 * on the port named by the template.server system property. It checks loading, header scrolling, a
 * failed load, the image light box and a post's promotion page. Each test gets a fresh folder and
 * server through @Before and @After, so deleting a file in one test does not reach the next.
 * openFeed keeps the ActivityController in a field so a test can recreate the screen. Results
 * arrive asynchronously, so the tests wait on the main looper with LocalServers.waitForMainLooper
 * before asserting.
 */
package com.gallevio.cloudlib.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevio.cloudlib.sns.activity.FeedActivity;
import com.gallevio.cloudlib.sns.activity.FeedLightBoxActivity;
import com.gallevio.cloudlib.sns.scroll.OffsetListener;
import com.gallevio.cloudlib.sns.scroll.ScrollUtils;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.LocalServers;
import server.TemplateServer;

/**
 * The feed screen from the launcher, on the template server stand-in: six posts, the third with a
 * promotion page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private File folder;
    private TemplateServer server;
    private ActivityController<FeedActivity> controller;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("feed").toFile();
        // Builds a JSON array of six posts that all use p.png as image; only post 3 also carries a
        // link, giving {"title":"Post 3","image":"p.png","link":"promote.html"}.
        StringBuilder posts = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            posts.append(i > 1 ? "," : "").append("{\"title\":\"Post ").append(i).append("\",\"image\":\"p.png\"")
                    .append(i == 3 ? ",\"link\":\"promote.html\"" : "").append("}");
        }
        Files.write(new File(folder, "feed.json").toPath(), posts.append("]").toString().getBytes("UTF-8"));
        Files.write(new File(folder, "promote.html").toPath(),
                "<a href=\"market://details?id=com.example\">Get it</a>".getBytes("UTF-8"));
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(folder, "p.png").toPath());
        // Listens on the port of the template.server URI, so the app's requests reach this folder.
        server = TemplateServer.start(URI.create(System.getProperty("template.server")).getPort(), folder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The feed is reached through the entry_feed click on MainPage, and the intent that click
     * starts is handed to a new FeedActivity controller, kept in the field for recreate().
     */
    private FeedActivity openFeed() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.entry_feed).performClick();
        controller = Robolectric.buildActivity(FeedActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void theFeedLoadsUnderAHeaderThatScrollsAwayWithTheList() throws Exception {
        FeedActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.feed_list);
        assertTrue(LocalServers.waitForMainLooper(() -> list.getAdapter().getCount() == 6));
        List<Integer> offsets = new ArrayList<>();
        // Every offset ScrollUtils reports is recorded, so the last one can be compared with the
        // header's position.
        OffsetListener listener = offsets::add;
        ScrollUtils.addListener(listener);
        try {
            // Selecting row 2 scrolls far enough for the header to move fully out of view: its
            // translation equals minus its height, and so does the last reported offset.
            list.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            View header = feed.findViewById(R.id.feed_header);
            assertEquals(-header.getHeight(), (int) header.getTranslationY());
            assertEquals(Integer.valueOf(-header.getHeight()), offsets.get(offsets.size() - 1));
        } finally {
            // Listeners are registered through a static method, so removing this one in finally
            // keeps a failed assertion from leaving it registered for later tests.
            ScrollUtils.removeListener(listener);
        }
    }

    @Test
    public void aFeedThatCannotBeLoadedIsReportedToTheUser() throws Exception {
        // Without feed.json the request fails; the screen shows the load-failed toast and logs a
        // message under tag SNS containing Feed/Failed404-404.
        assertTrue(new File(folder, "feed.json").delete());
        FeedActivity feed = openFeed();
        assertTrue(LocalServers.waitForMainLooper(() -> feed.getString(R.string.cloud_common_load_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowLog.getLogsForTag("SNS").stream().anyMatch(log -> log.msg.contains("Feed/Failed404-404")));
    }

    @Test
    public void aPostImageOpensInTheLightBoxWhichBackCloses() throws Exception {
        FeedActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.feed_list);
        // Waits until the first row exists and its image has a drawable before clicking it.
        assertTrue(LocalServers.waitForMainLooper(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.feed_image)).getDrawable() != null));
        list.getChildAt(0).findViewById(R.id.feed_image).performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(FeedLightBoxActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FeedLightBoxActivity> controller = Robolectric.buildActivity(FeedLightBoxActivity.class, started).setup();
        FeedLightBoxActivity box = controller.get();
        // The light box shows the picture, and a click anywhere on its container finishes it.
        assertNotNull(((ImageView) box.findViewById(R.id.feed_image_thumbnail)).getDrawable());
        box.findViewById(R.id.light_box_container).performClick();
        assertTrue(box.isFinishing());
        controller.destroy();

        // Started again, the light box has no picture left and closes at once.
        FeedLightBoxActivity again = Robolectric.buildActivity(FeedLightBoxActivity.class, started).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPostLinkOpensItsPromotionPageWhoseStoreLinkLeavesForTheStore() throws Exception {
        FeedActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.feed_list);
        assertTrue(LocalServers.waitForMainLooper(() -> list.getAdapter().getCount() == 6));
        // Selecting row 2 brings the row of Post 3, the only post with a link, onto the screen;
        // the loop keeps the last row whose title matches, and link stays null if none does.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView link = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.feed_title);
            link = title.getText().toString().equals("Post 3") ? title : link;
        }
        // Clicking the title makes the feed_page container visible; its first child is a WebView
        // that has loaded the link under the server's /files/ path.
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.feed_page).getVisibility());
        WebView page = (WebView) ((android.view.ViewGroup) feed.findViewById(R.id.feed_page)).getChildAt(0);
        assertEquals(server.baseUrl() + "/files/promote.html", shadowOf(page).getLastLoadedUrl());

        // The page's WebViewClient is handed the store link directly, as a tap on it would hand
        // it, and the screen starts an activity with that URI and logs an event under
        // AnalyticsTracker.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example");
        assertEquals("market://details?id=com.example", shadowOf(feed).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.equals("event")));

        // Back first hides the page instead of leaving the screen.
        feed.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, feed.findViewById(R.id.feed_page).getVisibility());

        // Turned while the page shows, the screen is made again on the feed, so back leaves it.
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FeedActivity turned = controller.recreate().get();
        assertEquals(View.GONE, turned.findViewById(R.id.feed_page).getVisibility());
        turned.onBackPressed();
        assertTrue(turned.isFinishing());
    }
}
