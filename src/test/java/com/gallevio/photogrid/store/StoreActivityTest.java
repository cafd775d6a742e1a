/*
 * Exercises the store's face sticker and template tabs, opened from the main page against served
 * catalogues. Before each test the fixtures are served, a two-entry sticker list is written beside
 * them, write permission is granted, and the store is built from the intent the store entry
 * starts. Tests poll rows through cell and waitFor, and press them by click or through tap, which
 * sends touch events to a row. The template test starts a template server on the port named by the
 * template.server property and clears the cached template lists before and after.
 */
package com.gallevio.photogrid.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.gallevio.photogrid.ResourceStoreEntryTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.task.BaseTemplateTask;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.TemplateServer;

/** The store screen from the launcher, over the catalogues' stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private StoreActivity store;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        // serve returns the folder it serves, so files written into it are served too.
        File folder = CatalogueFixtures.serve();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "stickers.json"))) {
            // Both entries point at the same archive; only the second has an unlockType, and the
            // test expects it to stay locked.
            out.write(("[{\"identifier\":\"111\",\"path\":\"{base}/s101.zip\",\"icons\":{\"url_165\":\"{base}/p.png\"},\"name\":{\"default\":\"Hat\"}},"
                    + "{\"identifier\":\"112\",\"path\":\"{base}/s101.zip\",\"unlockType\":1,\"name\":{\"default\":\"Crown\"}}]").getBytes("UTF-8"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainPage is built directly rather than through the launcher query; only its store entry
        // button is needed.
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.entry_resource_store).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        store = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
        list = store.findViewById(R.id.store_list);
    }

    @Test
    public void faceStickerCellsByNameDownloadTheFreeOneWithAllItsFramesKeptForTheNextRunAndLeaveTheLockedOneLocked() throws Exception {
        store.findViewById(R.id.store_tab_face_stickers).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && cell(1) != null);

        // The locked entry only shows the locked toast naming it and adds nothing to the download
        // cache.
        cell(1).findViewById(R.id.store_item_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(store.getString(R.string.store_locked, "Crown"), ShadowToast.getTextOfLatestToast());
        assertTrue(FaceStickerDownloadCache.getInstance().getItems().isEmpty());

        cell(0).findViewById(R.id.store_item_btn).performClick();
        // Two toasts in all: the locked one and the downloaded one that ends the free download.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && cell(0) != null
                && cell(0).findViewById(R.id.store_downloaded_btn).getVisibility() == View.VISIBLE);
        assertEquals(store.getString(R.string.store_downloaded, "Hat"), ShadowToast.getTextOfLatestToast());
        assertEquals("111", FaceStickerDownloadCache.getInstance().getItems().get(0).packageName);
        // After the download the item button is hidden and the downloaded button shows.
        assertEquals(View.GONE, cell(0).findViewById(R.id.store_item_btn).getVisibility());
        // A frame file in a subfolder of the package directory must exist too.
        assertTrue("every frame", new File(FaceStickerFiles.getPackageDir("111"), "hat/1.png").exists());

        // Resets the cache singleton so the next visit to the tab must rebuild the downloaded
        // state from the kept files, as on a new run.
        CatalogueFixtures.reset(FaceStickerDownloadCache.class);
        store.findViewById(R.id.store_tab_filters).performClick();
        // A pack's cell is titled with its name.
        waitFor(() -> cell(0) != null && cell(0).findViewById(R.id.store_item_text) != null);
        // Non-breaking spaces are removed before comparing.
        assertEquals("Soft", text(cell(0), R.id.store_item_text).replace("\u00A0", ""));
        store.findViewById(R.id.store_tab_face_stickers).performClick();
        // Still shown as downloaded after the reset, so the state came from the files on disk.
        waitFor(() -> cell(0) != null && cell(0).findViewById(R.id.store_downloaded_btn).getVisibility() == View.VISIBLE);

        // The manage view puts downloaded items under one header and the rest under another; row 1
        // carries the second header with Crown.
        store.findViewById(R.id.store_manage).performClick();
        waitFor(() -> cell(1) != null);
        assertEquals(store.getString(R.string.store_manager_downloaded), text(cell(0), R.id.store_manager_header));
        assertEquals(store.getString(R.string.store_manager_more), text(cell(1), R.id.store_manager_header));
        assertEquals("Crown", text(cell(1), R.id.store_manager_name));

        // A tap on the name alone leaves the store open; the tap must reach the row two levels up,
        // which finishes the store with the item's id as its result.
        cell(0).findViewById(R.id.store_manager_name).performClick();
        assertFalse(store.isFinishing());
        ((View) cell(0).findViewById(R.id.store_manager_name).getParent().getParent()).performClick();
        assertTrue(store.isFinishing());
        assertEquals("111", shadowOf(store).getResultIntent().getStringExtra(StoreActivity.EXTRA_ID));
    }

    @Test
    public void templateCellsDownloadTheFreeOneAndLeaveThePaidAndLockedOnesLocked() throws Exception {
        File folder = Files.createTempDirectory("templates").toFile();
        String template = "{\"id\":\"%s\",\"name\":\"%s\",\"category\":0,\"width\":600,\"height\":800,\"logo\":\"p.png\",\"files\":[\"template.json\"],\"url\":\"t.zip\"%s}";
        // Plain has no lock fields; Boxed has value_type 0 and lock_state 2; Gold has value_type
        // 1, lock_state 3, a price and a product id. Only Plain should download.
        Files.write(new File(folder, "templates.json").toPath(), ("[" + String.format(template, "301", "Plain", "") + ","
                + String.format(template, "302", "Boxed", ",\"value_type\":0,\"lock_state\":2") + ","
                + String.format(template, "303", "Gold", ",\"value_type\":1,\"lock_state\":3,\"price\":\"$1.99\",\"product_id\":\"gold\"") + "]").getBytes("UTF-8"));
        Files.write(new File(folder, "t.zip").toPath(), CatalogueFixtures.zip("template.json", "{\"layout\":[]}"));
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(folder, "p.png").toPath());
        // Storage is marked as mounted before the tab loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cached lists are removed so the tab must fetch its list while the server is still
        // down.
        forgetTemplateLists();
        // With the template server down, the tab says that its list could not be loaded.
        store.findViewById(R.id.store_tab_templates).performClick();
        waitFor(() -> store.getString(R.string.cloud_common_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The test leaves the tab before starting the server, so reopening the tab loads the list
        // again.
        store.findViewById(R.id.store_tab_filters).performClick();
        // The port is read from the URI in the template.server property.
        TemplateServer server = TemplateServer.start(java.net.URI.create(System.getProperty("template.server")).getPort(), folder);
        try {
            store.findViewById(R.id.store_tab_templates).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 3 && cell(2) != null);
            assertEquals("$1.99", text(cell(2), R.id.template_price));
            cell(2).findViewById(R.id.template_image_group).performClick();
            assertEquals(store.getString(R.string.store_locked, "Gold"), ShadowToast.getTextOfLatestToast());
            cell(1).findViewById(R.id.template_image_group).performClick();
            assertEquals(store.getString(R.string.store_locked, "Boxed"), ShadowToast.getTextOfLatestToast());

            // On the free template the downloaded view is visible before the download and gone
            // after it.
            assertEquals(View.VISIBLE, cell(0).findViewById(R.id.template_downloaded).getVisibility());
            tap(cell(0), cell(0).findViewById(R.id.template_downloaded));
            // Four toasts: the load failure, the two locked ones and the downloaded one.
            waitFor(() -> ShadowToast.shownToastCount() == 4);
            assertEquals(store.getString(R.string.store_downloaded, "Plain"), ShadowToast.getTextOfLatestToast());
            waitFor(() -> cell(0) != null && cell(0).findViewById(R.id.template_downloaded).getVisibility() == View.GONE);
            assertTrue(new File(TemplateManager.getInstance().getPrimaryTemplates().get(0).archivesPath, "template.json").exists());
        } finally {
            // The server is stopped and the lists forgotten even when an assert fails, so tests
            // that follow do not see these templates.
            server.stop();
            forgetTemplateLists();
        }
    }

    /** The template lists cached by any test before, or by this one for those after it. */
    private static void forgetTemplateLists() {
        // Deletes only plain files and leaves any subdirectories in place.
        for (File file : new File(BaseTemplateTask.templateDir).listFiles()) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private View cell(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A finger's tap on the view, delivered as the screen does: to its cell, at the view's place. */
    private static void tap(View cell, View view) {
        // Converts the view's window position into the cell's coordinates and aims at the view's
        // centre; a 40x20 view at (120, 400) inside a cell at (100, 380) gives (40, 30).
        int[] at = new int[2];
        int[] from = new int[2];
        view.getLocationInWindow(at);
        cell.getLocationInWindow(from);
        float x = at[0] - from[0] + view.getWidth() / 2f;
        float y = at[1] - from[1] + view.getHeight() / 2f;
        // A DOWN then an UP at the same point form one tap; idling afterwards lets the click it
        // causes run.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
