/*
 * Tests the main launcher page and provides helpers that other test classes reuse. enter() clicks
 * an entry, types into the EditText of the dialog it opens and presses OK; findEditText() searches
 * the view tree depth first. The tests cover the page title, a handler message that stops reaching
 * the updater after finish(), a GL renderer name cached across launches, home-key broadcasts, the
 * peak entry and the prefetch entry fetching typed URLs from a local HTTP server.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevio.baselib.broadcast.HomeKeyWatcher;
import com.gallevio.imagelib.camera.CameraManager;

import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    @Test
    public void launcherStartsMainPageAndShowsItsScreen() throws Exception {
        MainPage page = (MainPage) Start.launch();
        // The title is the first child of the entries container.
        TextView title = (TextView) ((ViewGroup) page.findViewById(R.id.main_entries)).getChildAt(0);
        assertEquals(page.getString(R.string.main_title), title.getText().toString());
    }

    @Test
    public void updateMessageReachesUpdaterUntilThePageFinishes() throws Exception {
        MainPage page = (MainPage) Start.launch();
        // A one-element array gives the lambda a counter it can increment, since captured locals
        // must be effectively final.
        int[] updates = {0};
        page.updater = () -> updates[0]++;
        page.handler.sendEmptyMessage(MainPage.MSG_UPDATE);
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);

        // After finish() the same message is sent again, but the updater isn't run, so the count
        // stays at 1.
        page.finish();
        page.handler.sendEmptyMessage(MainPage.MSG_UPDATE);
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);
    }

    @Test
    public void glRendererThatTheCameraReadIsCachedAndShownOnThePage() throws Exception {
        CameraManager.getInstance().setRendererName("Test GPU"); // as the camera's GL thread does
        MainPage page = (MainPage) Start.launch();
        TextView shown = page.findViewById(R.id.main_gl_renderer);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getText().toString().contains("Test GPU"));

        // The next start's update shows the cached name without a GL context.
        CameraManager.getInstance().setRendererName(null);
        MainPage next = (MainPage) Start.launch();
        assertEquals(shown.getText(), ((TextView) next.findViewById(R.id.main_gl_renderer)).getText());
    }

    @Test
    public void homeKeyEntryReportsHomeAndRecentsPresses() throws Exception {
        // A fresh process: the watcher singleton of an earlier test holds that test's context.
        java.lang.reflect.Field instance = HomeKeyWatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainPage page = (MainPage) Start.launch();
        page.findViewById(R.id.entry_home_key).performClick();

        // A CLOSE_SYSTEM_DIALOGS broadcast carrying reason "homekey" produces the pressed toast
        // with that reason.
        page.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.entry_home_key_pressed, "homekey"), ShadowToast.getTextOfLatestToast());
        page.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "lock"));
        ShadowLooper.idleMainLooper();
        // The "lock" reason is not reported, so only the one toast from the home key has been
        // shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void peakEntryKeepsTheHighestValue() throws Exception {
        MainPage page = (MainPage) Start.launch();
        enter(page, R.id.entry_peak, "5");
        // 3 comes after 5, so the peak stays 5.
        enter(page, R.id.entry_peak, "3");
        assertEquals(page.getString(R.string.entry_peak_result, 5), ShadowToast.getTextOfLatestToast());
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), and the entry reports the
        // input as invalid.
        enter(page, R.id.entry_peak, "99999999999");
        assertEquals(page.getString(R.string.entry_peak_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prefetchEntryFetchesTheTypedImages() throws Exception {
        // Port 0 lets the system choose a free port. Each request's path is recorded and answered
        // 404 with no body (length -1), because only which requests arrive matters.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> fetched = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MainPage page = (MainPage) Start.launch();
            enter(page, R.id.entry_prefetch, base + "/a.png\n" + base + "/b.png");
            // Up to 100 polls, 50 ms apart, for both requests, since the fetches run on background
            // threads.
            for (int i = 0; i < 100 && fetched.size() < 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Compared as sets because the two fetches may arrive in either order.
            assertEquals(new HashSet<>(Arrays.asList("/a.png", "/b.png")), new HashSet<>(fetched));
        } finally {
            server.stop(0);
        }
    }

    /** Clicks a launcher entry, types into the dialog it opens and presses OK. */
    static void enter(MainPage page, int entryId, String text) {
        // Expects the click to open an AlertDialog containing an EditText; if there is none,
        // findEditText returns null and setText throws.
        page.findViewById(entryId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth first: returns the view itself if it is an EditText, otherwise the first one found
     * among its descendants, otherwise null.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
