package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterUtils;
import com.gallevio.imagelib.resources.music.MusicUtils;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The launcher's resource store over the stand-in resource server: a filter pack, a sticker and a music item downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ResourceStoreEntryTest {
    private MainPage page;

    @Before
    public void start() throws Exception {
        CatalogueFixtures.serve();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = (MainPage) Start.launch();
    }

    private void open(int catalogue) {
        page.findViewById(R.id.entry_resource_store).performClick();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        pick(catalogue);
        waitFor(() -> ShadowDialog.getLatestDialog() != chooser);
    }

    private static String row(int index) {
        ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        return String.valueOf(rows.getItem(index));
    }

    @Test
    public void freePackDownloadsThroughItsDetailDialogAndThePaidPackIsNotOffered() {
        open(0);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        assertEquals("Soft", row(0));
        assertEquals("Video", row(1));
        pick(0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(com.gallevio.baselib.R.id.download_text);
        dialog.findViewById(com.gallevio.baselib.R.id.download_btn).performClick();
        waitFor(() -> label.getText().toString().equals(page.getString(R.string.detail_dialog_use)));
        assertTrue(new File(FilterUtils.getDirPath("soft", 2), "plugin").exists());
        assertEquals(1, FilterDownloadManager.getInstance().getItems().size());
        open(0);
        assertEquals("Soft ✓", row(0));

        pick(1);
        TextView locked = ShadowDialog.getLatestDialog().findViewById(com.gallevio.baselib.R.id.download_text);
        assertEquals(page.getString(R.string.detail_dialog_watch_video), locked.getText().toString());
    }

    @Test
    public void stickerDownloadsWithAllItsFrames() throws Exception {
        open(1);
        assertEquals("Hat", row(0));
        pick(0);
        pick(0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.store_downloaded, "101"), ShadowToast.getTextOfLatestToast());
        assertEquals("101", FaceStickerDownloadCache.getInstance().getItems().get(0).packageName);
        CatalogueFixtures.reset(FaceStickerDownloadCache.class);
        assertEquals("kept for the next run", "101", FaceStickerDownloadCache.getInstance().getItems().get(0).packageName);
        open(1);
        assertEquals("Hat ✓", row(0));
    }

    @Test
    public void musicDownloadsBehindTheDownloadDialog() {
        open(2);
        assertEquals("rain", row(0));
        pick(0);
        pick(0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.store_downloaded, "rain"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(MusicUtils.getMusicPath("rain")).exists());
    }

    /** Picks a row of the list dialog on top. */
    static void pick(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
