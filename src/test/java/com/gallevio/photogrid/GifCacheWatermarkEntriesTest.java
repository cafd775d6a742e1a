/*
 * Tests three launcher entries: GIF search against a local search server, an SNS cache keyed by
 * URL, and the watermark catalogue. Search replies arrive on other threads, so await() polls a
 * condition, sleeping the test thread and idling the main looper. awaitList() waits for a new list
 * dialog and copies its rows into a StringBuilder. gif() builds one result entry for the server.
 * The search test points the app at the server through the tenor.server system property before
 * launching and stops the server in finally.
 */
package com.gallevio.photogrid;

import static com.gallevio.photogrid.MainPageTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallevio.baselib.config.AppConfig;
import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.TenorServer;

@RunWith(RobolectricTestRunner.class)
public class GifCacheWatermarkEntriesTest {
    /**
     * Builds one result object from the id and tags, with a single gif media entry of 480x270
     * whose URL is formed from the id. For example, gif("d1", "dog") gives tags ["dog"] and a URL
     * ending in d1.gif.
     */
    private static String gif(String id, String... tags) {
        return "{\"id\":\"" + id + "\",\"tags\":[\"" + String.join("\",\"", tags) + "\"],\"media\":[{\"gif\":"
                + "{\"url\":\"http://gifs.example/" + id + ".gif\",\"dims\":[480,270]}}]}";
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), then asserts, so a timeout fails with the
     * condition still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a list dialog other than the given one and returns it, its rows added to rows. */
    private static AlertDialog awaitList(Dialog older, StringBuilder rows) throws InterruptedException {
        // Waits for a dialog that differs from older and has a list view. The input dialog of
        // enter() has no list, so it is passed over.
        await(() -> ShadowDialog.getLatestDialog() != older && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(adapter.getItem(i)).append('\n');
        }
        return dialog;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void gifSearchEntryListsMatchesAndASharedGifLeadsTrending() throws Exception {
        // Three entries, where c2 is tagged "Cat". The "cat" search is expected to return c1 and
        // c2, so tags match without regard to case, and d1 is left out.
        TenorServer server = TenorServer.start(0, "[" + gif("c1", "cat", "funny") + "," + gif("d1", "dog")
                + "," + gif("c2", "Cat", "sleepy") + "]");
        System.setProperty("tenor.server", server.baseUrl());
        try {
            MainPage page = (MainPage) Start.launch();
            // The reply can come while enter() idles the looper, so the older dialog is taken first.
            Dialog older = ShadowDialog.getLatestDialog();
            enter(page, R.id.entry_gif_search, "cat");
            StringBuilder rows = new StringBuilder();
            AlertDialog found = awaitList(older, rows);
            assertEquals(page.getString(R.string.entry_gif_results, 2), title(found));
            assertEquals("c1  480x270  http://gifs.example/c1.gif\nc2  480x270  http://gifs.example/c2.gif\n", rows.toString());

            // Clicking row 1 (c2) shares it, and the test waits until the server has counted
            // exactly one share for c2.
            found.getListView().performItemClick(null, 1, 1);
            await(() -> server.shareCount("c2") == 1);
            assertEquals(page.getString(R.string.entry_gif_shared, "c2"), ShadowToast.getTextOfLatestToast());

            enter(page, R.id.entry_gif_search, "dog");
            AlertDialog dogs = awaitList(found, new StringBuilder());
            // The neutral button of the dog results opens the trending list. c2, shared once, must
            // lead it, ahead of c1 and d1.
            dogs.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            rows.setLength(0);
            awaitList(dogs, rows);
            assertTrue(rows.toString(), rows.toString().matches("c2 .*\nc1 .*\nd1 .*\n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void snsCacheEntryKeepsAValueUnderAUrlKey() throws Exception {
        MainPage page = (MainPage) Start.launch();
        // The key contains ?, & and =, so the test checks that a whole URL works as a key.
        String key = "https://sns.example/feed?page=1&size=20";
        // A key and a value on two lines store the value; the key alone on one line reads it back,
        // and the value appears in the toast.
        enter(page, R.id.entry_sns_cache, key + "\n{\"likes\":3}");
        enter(page, R.id.entry_sns_cache, key);
        assertEquals(page.getString(R.string.entry_sns_cache_result, key, "{\"likes\":3}"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watermarksEntryResetsNoneToCustomAndListsTheCatalogue() throws Exception {
        AppConfig.putBoolean("watermark_enable", true);
        AppConfig.putInt("watermark_id", 999);
        AppConfig.putString("customize_watermark", "My photo");
        MainPage page = (MainPage) Start.launch();
        page.findViewById(R.id.entry_watermarks).performClick();
        // After the click the stored id has moved from 999 to 2000. In the rows below, 999 is the
        // ic_remove entry and 2000 the customized-watermark entry.
        assertEquals(2000, AppConfig.getInstance().getWatermarkId());

        StringBuilder rows = new StringBuilder();
        // null as older, because no list dialog is up before this one, so any list dialog counts.
        AlertDialog dialog = awaitList(null, rows);
        assertEquals(page.getString(R.string.entry_watermarks_title, 7), title(dialog));
        // Each row shows an id, an icon resource name and a number; the first two rows are checked
        // exactly and only the total count of the rest.
        assertTrue(rows.toString(), rows.toString().startsWith("999  ic_remove  0.0\n2000  ic_thumbnail_watermark_customized  0.2\n"));
        assertEquals(8, dialog.getListView().getAdapter().getCount());
    }
}
