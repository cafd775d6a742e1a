package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.photogrid.store.StoreCatalogue;
import com.photogrid.lite.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The resource store entry: a catalogue from a local server, its item downloaded three ways. */
@RunWith(RobolectricTestRunner.class)
public class StoreEntryTest {
    private HttpServer server;
    private MainPage page;
    private final File dir = new File(FileUtils.getStorageDir("store"), "pack");
    private volatile byte[] archive;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] catalogue = ("{\"data\":[{\"id\":\"7\",\"packageName\":\"pack\",\"author\":\"Ann\",\"archivesUrl\":"
                + "\"http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip\"}]}").getBytes("UTF-8");
        archive = zip("data", "{\"version\":1}");
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/pack.zip") ? archive : catalogue;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        page = (MainPage) Start.launch();
        openStore();
    }

    private void openStore() {
        MainPageTest.enter(page, R.id.entry_resource_store, "http://127.0.0.1:" + server.getAddress().getPort() + "/catalogue");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadBehindTheDialogKeepsTheItemUntilDeleted() {
        pick(0);
        pick(1);
        waitFor(() -> new File(dir, "data").exists() && ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.store_downloaded, "pack"), ShadowToast.getTextOfLatestToast());
        idle(20);
        assertEquals("success is not also reported as a cancel", 1, ShadowToast.shownToastCount());
        assertEquals(1, dir.getParentFile().list().length);

        openStore();
        assertEquals("pack ✓", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        pick(0);
        pick(3);
        waitFor(() -> !dir.exists());
        openStore();
        assertEquals("pack", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }

    @Test
    public void downloadWithoutADialogKeepsTheItem() {
        pick(0);
        pick(2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.store_downloaded, "pack"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "data").exists());
        openStore();
        assertEquals("pack ✓", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }

    @Test
    public void detailDialogDownloadsThenUsesTheItem() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(0);
        pick(0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.download_text);
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals(page.getString(R.string.detail_dialog_download), label.getText().toString());
        dialog.findViewById(R.id.download_btn).performClick();
        waitFor(() -> label.getText().toString().equals(page.getString(R.string.detail_dialog_use)));
        assertTrue(new File(dir, "data").exists());
        assertEquals(page.getString(R.string.store_downloaded, "pack"), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.download_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.store_in_use, "pack"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badArchiveFailsWithAndWithoutTheDialogAndTheDialogRetries() throws Exception {
        byte[] good = archive;
        archive = "not a zip".getBytes("UTF-8");
        pick(0);
        pick(2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.base_download_failed), ShadowToast.getTextOfLatestToast());

        openStore();
        pick(0);
        pick(1);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.download_refresh) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View retry = dialog.findViewById(R.id.download_refresh);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) dialog.findViewById(R.id.download_progress).getParent()).getVisibility());
        archive = good;
        retry.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(page.getString(R.string.store_downloaded, "pack"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "data").exists());
    }

    static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /** Picks a row of the list dialog on top. */
    static void pick(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    static void idle(int times) {
        for (int i = 0; i < times; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(1);
        }
        assertTrue(done.getAsBoolean());
    }
}
