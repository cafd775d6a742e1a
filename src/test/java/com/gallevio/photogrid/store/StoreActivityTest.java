package com.gallevio.photogrid.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The store screen from the launcher, over the catalogues' stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private StoreActivity store;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        File folder = CatalogueFixtures.serve();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "stickers.json"))) {
            out.write(("[{\"identifier\":\"101\",\"path\":\"{base}/s101.zip\",\"name\":{\"default\":\"Hat\"}},"
                    + "{\"identifier\":\"102\",\"path\":\"{base}/s101.zip\",\"unlockType\":1,\"name\":{\"default\":\"Crown\"}}]").getBytes("UTF-8"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.entry_store).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        store = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
        list = store.findViewById(R.id.store_list);
    }

    @Test
    public void faceStickerCellsDownloadTheFreeOneAndLeaveTheLockedOneLocked() {
        store.findViewById(R.id.store_tab_face_stickers).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && cell(1) != null);

        cell(1).findViewById(R.id.store_item_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(store.getString(R.string.store_locked, "102"), ShadowToast.getTextOfLatestToast());
        assertTrue(FaceStickerDownloadCache.getInstance().getItems().isEmpty());

        cell(0).findViewById(R.id.store_item_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2 && cell(0) != null
                && cell(0).findViewById(R.id.store_downloaded_btn).getVisibility() == View.VISIBLE);
        assertEquals(store.getString(R.string.store_downloaded, "101"), ShadowToast.getTextOfLatestToast());
        assertEquals("101", FaceStickerDownloadCache.getInstance().getItems().get(0).packageName);
        assertEquals(View.GONE, cell(0).findViewById(R.id.store_item_btn).getVisibility());

        store.findViewById(R.id.store_manage).performClick();
        waitFor(() -> cell(1) != null);
        assertEquals(store.getString(R.string.store_manager_downloaded), text(cell(0), R.id.store_manager_header));
        assertEquals(store.getString(R.string.store_manager_more), text(cell(1), R.id.store_manager_header));
        assertEquals("102", text(cell(1), R.id.store_manager_name));

        cell(0).findViewById(R.id.store_manager_name).performClick();
        assertFalse(store.isFinishing());
        ((View) cell(0).findViewById(R.id.store_manager_name).getParent().getParent()).performClick();
        assertTrue(store.isFinishing());
        assertEquals("101", shadowOf(store).getResultIntent().getStringExtra(StoreActivity.EXTRA_ID));
    }

    private View cell(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
