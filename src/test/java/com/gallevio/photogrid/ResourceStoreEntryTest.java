/*
 * Drives the resource store screen end to end under Robolectric. Before each test the catalogue
 * fixtures are served, storage write permission is granted, the launcher is started and its store
 * entry is clicked, and the activity that click starts is built as the store. Tests poll the
 * store's list through cell, which gives null for any row not yet bound, and through waitFor,
 * which sleeps and drains the main looper until a condition holds. pressDetailButton and pick
 * answer dialogs; the slideshow and store tests reuse pick and waitFor.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterUtils;
import com.gallevio.imagelib.resources.music.MusicUtils;
import com.gallevio.photogrid.store.StoreActivity;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.LocalServers;

/** The launcher's resource store over the stand-in resource server: a filter pack and a music item downloaded on the store screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourceStoreEntryTest {
    /**
     * The store activity built from the intent captured after tapping the launcher's store entry;
     * it is built fresh for each test.
     */
    private StoreActivity store;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Served before the launcher starts, so the fixtures are in place before any screen asks
        // for them.
        CatalogueFixtures.serve();
        // Granted before launch, so the screens find write permission already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage page = (MainPage) Start.launch();
        page.findViewById(R.id.entry_resource_store).performClick();
        // getNextStartedActivity returns the intent the click asked for; setup on the built
        // activity runs its create, start and resume.
        store = Robolectric.buildActivity(StoreActivity.class, Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        list = store.findViewById(R.id.store_list);
    }

    /**
     * Returns null while the row at position is not bound yet, which is why the waits check
     * cell(n) != null before reading a row.
     */
    private View cell(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void freePackShowsItsIconAndDownloadsThroughItsDetailDialogTheVideoPackUnlocksByItsVideoAndThePaidPackIsNotOffered() {
        // Both rows must be bound, not just counted; a count of two means the paid pack gets no
        // row.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && cell(1) != null);
        // The banner's icon arrives asynchronously, so the test waits for a drawable before
        // tapping the banner.
        waitFor(() -> ((android.widget.ImageView) cell(0).findViewById(R.id.store_item_banner)).getDrawable() != null);
        TextView label = pressDetailButton(cell(0).findViewById(R.id.store_item_banner)).findViewById(com.gallevio.baselib.R.id.download_text);
        // The label turns to the use text only when the download completes, so this wait marks
        // completion.
        waitFor(() -> label.getText().toString().equals(store.getString(R.string.detail_dialog_use)));
        // The pack's plugin file must exist in the directory FilterUtils derives from "soft" and
        // 2.
        assertTrue(new File(FilterUtils.getDirPath("soft", 2), "plugin").exists());
        assertEquals(1, FilterDownloadManager.getInstance().getItems().size());
        // cell(0) is fetched again on each poll because the holder may be rebound after the
        // download.
        waitFor(() -> cell(0) != null && cell(0).findViewById(R.id.store_downloaded_btn).getVisibility() == View.VISIBLE);

        // Idling after the click lets the detail dialog show before getLatestDialog reads it.
        cell(1).findViewById(R.id.store_item_btn).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog detail = ShadowDialog.getLatestDialog();
        TextView locked = detail.findViewById(com.gallevio.baselib.R.id.download_text);
        assertEquals(store.getString(R.string.detail_dialog_watch_video), locked.getText().toString());
        // Its video, watched to the end, unlocks it for download; while one plays, no other is ready.
        detail.findViewById(com.gallevio.baselib.R.id.download_btn).performClick();
        // A second press while the first video plays gets the no-video toast rather than another
        // video.
        detail.findViewById(com.gallevio.baselib.R.id.download_btn).performClick();
        assertEquals(store.getString(R.string.store_no_video), ShadowToast.getTextOfLatestToast());
        // Closing the top dialog ends the video; the idle then lets the unlock reach the detail
        // label, which changes from watch-video to download.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(store.getString(R.string.detail_dialog_download), locked.getText().toString());
        // The unlock is recorded under the key "video" in the manager's unlocked set.
        assertTrue(FilterDownloadManager.getUnlockedSet().contains("video"));
    }

    @Test
    public void aPackMissingAFileItsPluginNamesIsNotKeptAndTheUserIsTold() throws Exception {
        // Overwrites the served soft.zip with an archive whose only entry is a plugin naming
        // i.png, a file the archive lacks.
        Files.write(new File(LocalServers.resourceFolder(), "soft.zip").toPath(), CatalogueFixtures.zip("plugin", "{\"infos\":[{\"icon\":\"i.png\",\"extra\":{}}]}"));
        waitFor(() -> cell(0) != null);
        android.app.Dialog dialog = pressDetailButton(cell(0).findViewById(R.id.store_item_btn));
        // The failure arrives asynchronously, so the test waits for any toast before checking
        // which one it is.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(store.getString(R.string.base_download_failed), ShadowToast.getTextOfLatestToast());
        // The button still reads download and the manager holds no items, so the broken pack was
        // not kept.
        assertEquals(store.getString(R.string.detail_dialog_download), ((TextView) dialog.findViewById(com.gallevio.baselib.R.id.download_text)).getText().toString());
        assertTrue(FilterDownloadManager.getInstance().getItems().isEmpty());
    }

    @Test
    public void musicDownloadsBehindTheDownloadDialog() {
        store.findViewById(R.id.store_tab_music).performClick();
        waitFor(() -> cell(0) != null);
        cell(0).findViewById(R.id.store_item_btn).performClick();
        // The toast naming the item marks the end of the music download.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(store.getString(R.string.store_downloaded, "rain"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(MusicUtils.getMusicPath("rain")).exists());
    }

    /** Taps the view, then the button of the pack's detail dialog that opens; answers the dialog. */
    private static android.app.Dialog pressDetailButton(View view) {
        // Idling after the tap lets the dialog show before getLatestDialog reads it; the dialog is
        // returned so callers can read its label afterwards.
        view.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.gallevio.baselib.R.id.download_btn).performClick();
        return dialog;
    }

    /** Picks a row of the list dialog on top. */
    static void pick(int row) {
        // The cast requires the top dialog to be a support AlertDialog with a list; row is passed
        // as both position and id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, about five seconds; each round drains the main looper so
        // posted results reach the views.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
