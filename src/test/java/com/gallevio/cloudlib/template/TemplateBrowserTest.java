/*
 * Opens the template browser from MainPage against a server that serves a generated
 * templates.json, its zip archives and a logo from a temporary folder. It checks paging, the new
 * and downloaded tabs, downloading and applying, ad unlocking, broken archives, bundles and the
 * offline fallbacks. The server, folder and ActivityController are static: the server starts once
 * for the class on the template.server port, and openTemplates stores each new controller so a
 * test can recreate the screen. forgetDownloads resets singleton and static state before every
 * test, since TemplateManager, the TemplateFragment cache and NetworkUtils outlive one activity.
 * The tests treat tab type 0 as the new tab, 1 as hot and 2 as downloaded.
 */
package com.gallevio.cloudlib.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.adsdk.interstitial.InterstitialAdActivity;
import com.gallevio.baselib.event.SubscriptionManager;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.cloudlib.template.task.BaseTemplateTask;
import com.gallevio.cloudlib.template.ui.TemplateActivity;
import com.gallevio.cloudlib.template.ui.TemplateFragment;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.subscriptions.CompositeSubscription;

import server.LocalServers;
import server.TemplateServer;

/**
 * The template browser from the launcher, on the template server stand-in: 25 hot templates (101
 * to 125), 103 and 107 locked behind an ad, 104 with a broken archive, 105 a bundle of two.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateBrowserTest {
    private static File folder;
    private static TemplateServer server;
    /**
     * Set by openTemplates and used by tests that call recreate(), so it refers to the screen most
     * recently opened through openTemplates.
     */
    private static ActivityController<TemplateActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("templates").toFile();
        StringBuilder json = new StringBuilder("[");
        // Each id from 101 to 125 becomes one entry; 101, for example, is
        // {"id":"101","name":"T101","category":1,"width":600,"height":800,"logo":"p.png","files":["template.json"],"url":"good.zip"}.
        // 103 and 107 add value_type 0 and lock_state 2, and 104 points at bad.zip. 105 lists two
        // files in subfolders, points at bundle.zip and carries sub entries 1051 and 1052 named S1
        // and S2.
        for (int id = 101; id <= 125; id++) {
            json.append(id > 101 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"T").append(id)
                    .append("\",\"category\":1,\"width\":600,\"height\":800,\"logo\":\"p.png\"")
                    .append(id == 105 ? ",\"files\":[\"1051/template.json\",\"1052/template.json\"]" : ",\"files\":[\"template.json\"]")
                    .append(id == 103 || id == 107 ? ",\"value_type\":0,\"lock_state\":2" : "")
                    .append(",\"url\":\"").append(id == 104 ? "bad.zip" : id == 105 ? "bundle.zip" : "good.zip").append("\"")
                    .append(id == 105 ? ",\"sub\":[{\"id\":\"1051\",\"name\":\"S1\",\"width\":600,\"height\":800,\"logo\":\"p.png\",\"files\":[\"template.json\"]},"
                            + "{\"id\":\"1052\",\"name\":\"S2\",\"width\":600,\"height\":800,\"logo\":\"p.png\",\"files\":[\"template.json\"]}]" : "")
                    .append("}");
        }
        Files.write(new File(folder, "templates.json").toPath(), json.append("]").toString().getBytes("UTF-8"));
        // good.zip holds template.json at its root and bundle.zip holds 1051/template.json and
        // 1052/template.json, matching the files lists above; bad.zip is plain text with no zip
        // structure.
        zip(new File(folder, "good.zip"), "");
        zip(new File(folder, "bundle.zip"), "1051/", "1052/");
        Files.write(new File(folder, "bad.zip").toPath(), "not a zip".getBytes("UTF-8"));
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(folder, "p.png").toPath());
        server = TemplateServer.start(java.net.URI.create(System.getProperty("template.server")).getPort(), folder);
    }

    /**
     * Writes a template.json holding {"layout":[]} for each dir, preceded by a directory entry
     * when dir is not empty, so the empty string puts the file at the archive root. Closing the
     * stream in try-with-resources also closes the last entry and writes the archive's central
     * directory.
     */
    private static void zip(File file, String... dirs) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String dir : dirs) {
                if (!dir.isEmpty()) {
                    out.putNextEntry(new ZipEntry(dir));
                }
                out.putNextEntry(new ZipEntry(dir + "template.json"));
                out.write("{\"layout\":[]}".getBytes("UTF-8"));
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test so it starts without the download state an earlier test left. The
     * downloaded field of the TemplateManager singleton is set to null by reflection, the static
     * TemplateFragment cache is cleared, and external storage is reported as mounted.
     */
    @Before
    public void forgetDownloads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field downloaded = TemplateManager.class.getDeclaredField("downloaded");
        downloaded.setAccessible(true);
        downloaded.set(TemplateManager.getInstance(), null);
        TemplateFragment.clearCache();
        // A network dialog an earlier test left open would keep this run's from showing.
        java.lang.reflect.Field dialogShowing = com.gallevio.baselib.http.NetworkUtils.class.getDeclaredField("dialogShowing");
        dialogShowing.setAccessible(true);
        dialogShowing.set(null, false);
    }

    /** The template screen as the launcher's entry opens it, with its hot tab loaded. */
    private static TemplateActivity openTemplates() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.entry_templates).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(TemplateActivity.class, started).setup();
        TemplateActivity activity = controller.get();
        // Returns only once the hot tab holds 20 templates, its first page out of the 25 served.
        assertTrue(LocalServers.waitForMainLooper(() -> hot(activity).getAdapter().getTemplates().size() == 20));
        return activity;
    }

    private static TemplateFragment hot(TemplateActivity activity) {
        return tab(activity, 1);
    }

    /**
     * Scans the fragments held by the activity's support FragmentManager and returns the first
     * TemplateFragment of the given type; a tab not yet created fails the test with an
     * AssertionError.
     */
    private static TemplateFragment tab(TemplateActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateFragment && ((TemplateFragment) fragment).getType() == type) {
                return (TemplateFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Clicks the cell of the hot tab's template with the id. */
    private static TemplateInfo click(TemplateActivity activity, long id) throws Exception {
        TemplateFragment hot = hot(activity);
        RecyclerView list = hot.getView().findViewById(R.id.template_recyclerview);
        // Walks the adapter for the id, then scrolls there and idles so the RecyclerView binds a
        // holder at that position, since findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        for (int position = 0; position < hot.getAdapter().getItemCount(); position++) {
            if (hot.getAdapter().getTemplate(position).getId() == id) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.template_image_group).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Returns the adapter's item, which the tests then pass to TemplateManager to
                // check its download or lock state.
                return hot.getAdapter().getTemplate(position);
            }
        }
        throw new AssertionError("no template " + id);
    }

    private static String current(TemplateActivity activity) {
        return ((TextView) activity.findViewById(R.id.template_current)).getText().toString();
    }

    @Test
    public void launcherOpensTheHotListAndTheEndOfTheListLoadsTheNextPage() throws Exception {
        TemplateActivity activity = openTemplates();
        TemplateFragment hot = hot(activity);
        assertEquals(101, hot.getAdapter().getTemplate(0).getId());

        // Scrolling to position 19, the last row of the first page, makes the tab fetch the next
        // page, bringing the total to 25 with 125 last.
        RecyclerView list = hot.getView().findViewById(R.id.template_recyclerview);
        list.scrollToPosition(19);
        assertTrue(LocalServers.waitForMainLooper(() -> hot.getAdapter().getTemplates().size() == 25));
        assertEquals(125, hot.getAdapter().getTemplate(24).getId());

        // Turned, the screen is made again and its hot tab loads its list again.
        TemplateActivity turned = controller.recreate().get();
        assertTrue(LocalServers.waitForMainLooper(() -> hot(turned).getAdapter().getTemplates().size() == 20));
        // and the tabs it let go are held by no event subscription
        java.lang.reflect.Field held = SubscriptionManager.class.getDeclaredField("subscriptions");
        held.setAccessible(true);
        assertFalse(((CompositeSubscription) held.get(null)).hasSubscriptions());
    }

    @Test
    public void theNewTabShowsTheBuiltInClassicOnceAsItsCachedPagesHoldNoNewTemplate() throws Exception {
        TemplateActivity activity = openTemplates();
        ((RecyclerView) hot(activity).getView().findViewById(R.id.template_recyclerview)).scrollToPosition(19);
        // Waits until the template folder holds at least two cached pages, files named by 32
        // lower-case hex characters, before switching to the second pager item.
        assertTrue(LocalServers.waitForMainLooper(() -> new File(BaseTemplateTask.templateDir).list((dir, name) -> name.matches("[0-9a-f]{32}")).length >= 2));
        ((ViewPager) activity.findViewById(R.id.template_pager)).setCurrentItem(1);
        // The tab at pager item 1 has type 0.
        TemplateFragment fresh = tab(activity, 0);
        // Its short list's end asks for page 2, which the tab has had once its page count reaches 3.
        java.lang.reflect.Field page = TemplateFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        assertTrue(LocalServers.waitForMainLooper(() -> page.getInt(fresh) == 3));
        // That tab ends with a single item, whose packageName is Classic.
        assertEquals(1, fresh.getAdapter().getTemplates().size());
        assertEquals("Classic", fresh.getAdapter().getTemplate(0).packageName);
    }

    @Test
    public void aClickDownloadsTheTemplateAndTheNextClickAppliesIt() throws Exception {
        TemplateActivity activity = openTemplates();
        // The first click on a template not yet downloaded fetches good.zip and unpacks it, so
        // archivesPath then holds template.json.
        TemplateInfo info = click(activity, 101);
        assertTrue(LocalServers.waitForMainLooper(() -> TemplateManager.getInstance().isDownloaded(info)));
        assertTrue(new File(info.archivesPath, "template.json").isFile());

        // A second click on the downloaded template applies it: the current-template label reads
        // the applied string formatted with T101, and the template becomes the first of the
        // secondary templates in TemplateManager.
        click(activity, 101);
        assertTrue(LocalServers.waitForMainLooper(() -> current(activity).equals(activity.getString(R.string.cloud_template_applied, "T101"))));
        assertEquals(info, TemplateManager.getInstance().getSecondaryTemplates().get(0));
    }

    @Test
    public void aLockedTemplateIsUnlockedByClosingThePosterAdAndStaysLockedWhenNoAdIsReady() throws Exception {
        TemplateActivity activity = openTemplates();
        // Template 103 carries lock_state 2, and clicking it starts InterstitialAdActivity instead
        // of downloading; the template stays locked while the ad is up.
        TemplateInfo unlocked = click(activity, 103);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        assertFalse(TemplateManager.getInstance().isUnlocked(unlocked));
        // Closing the ad through pause, stop and destroy unlocks the template, which is then
        // downloaded, with lockState set to RESOURCE_LOCKED_AD_UNLOCKED.
        ad.pause().stop().destroy();
        assertTrue(LocalServers.waitForMainLooper(() -> TemplateManager.getInstance().isDownloaded(unlocked)));
        assertEquals(BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED, unlocked.lockState);

        // The ad is used up: the host hears of the next locked template after ten seconds.
        TemplateInfo info = click(activity, 107);
        // Advancing the main looper clock by ten seconds runs the delayed work: the locked toast
        // shows and the loading view is hidden.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.cloud_template_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.template_loading).getVisibility());
        // The short real sleep gives background threads time to post their results before the
        // final idle, so a late download would still be caught by the checks below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TemplateManager.getInstance().isDownloaded(info));
        assertFalse(new File(info.archivesPath).exists());
    }

    @Test
    public void aBrokenArchiveFailsTheDownloadAndLeavesNothing() throws Exception {
        TemplateActivity activity = openTemplates();
        // 104 points at bad.zip, which is plain text; the download fails with the download-failed
        // toast, leaves no archive folder and leaves the progress at 0.
        TemplateInfo info = click(activity, 104);
        assertTrue(LocalServers.waitForMainLooper(() -> activity.getString(R.string.base_download_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(TemplateManager.getInstance().isDownloaded(info));
        assertFalse(new File(info.archivesPath).exists());
        assertEquals(0, info.getProgress());
    }

    @Test
    public void aBundleIsDownloadedFromItsDialogAndItsPickerAppliesOneOfItsTemplates() throws Exception {
        TemplateActivity activity = openTemplates();
        TemplateInfo bundle = click(activity, 105);
        // The first click on a bundle opens PostGroupDialog in the hot tab's child FragmentManager
        // under tag PostGroupDetaildialog; its button downloads bundle.zip and applies the bundle
        // under its own name T105.
        PostGroupDialog dialog = (PostGroupDialog) hot(activity).getChildFragmentManager().findFragmentByTag("PostGroupDetaildialog");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.post_group_button).performClick();
        assertTrue(LocalServers.waitForMainLooper(() -> current(activity).equals(activity.getString(R.string.cloud_template_applied, "T105"))));
        assertTrue(TemplateManager.getInstance().isDownloaded(bundle));

        // Once the bundle is downloaded, clicking 105 opens the TemplateBundleFragment picker
        // instead of the dialog.
        click(activity, 105);
        Fragment picker = hot(activity).getChildFragmentManager().findFragmentByTag("TemplateBundleFragment");
        RecyclerView subs = picker.getView().findViewById(R.id.recycle_view);
        // The picker's list is measured and laid out by hand at 480 by 800 so that its rows are
        // bound and position 1, the sub template S2, has a view holder to click.
        subs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        subs.layout(0, 0, 480, 800);
        subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.template_image_group).performClick();
        assertTrue(LocalServers.waitForMainLooper(() -> current(activity).equals(activity.getString(R.string.cloud_template_applied, "S2"))));
    }

    @Test
    public void withTheServerDownTheListComesFromItsCacheElseTheErrorViewOffersARetry() throws Exception {
        openTemplates();
        // Holds the cache file found inside the lambda, which can only capture effectively final
        // locals.
        File[] cached = {null};
        assertTrue(LocalServers.waitForMainLooper(() -> {
            for (File file : new File(BaseTemplateTask.templateDir).listFiles()) {
                // A cache file is one named by 32 hex characters whose text contains T101, the
                // name of the first template on the first page.
                String text = file.getName().matches("[0-9a-f]{32}") ? FileUtils.readFile(file, "UTF-8") : null;
                cached[0] = text != null && text.contains("T101") ? file : cached[0];
            }
            return cached[0] != null;
        }));
        // With the server stopped, the screen still opens with its 20 templates from that cache,
        // and a refresh fails with the load-failed toast while the list stays at 20.
        server.stop();
        try {
            TemplateActivity offline = openTemplates();
            // A pull on the list: the swipe layout shows it refreshing and asks the tab to reload.
            ((SwipeRefreshLayout) hot(offline).getView().findViewById(R.id.template_swipe_layout)).setRefreshing(true);
            hot(offline).onRefresh();
            assertTrue(LocalServers.waitForMainLooper(() -> offline.getString(R.string.cloud_common_load_failed).equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(20, hot(offline).getAdapter().getTemplates().size());

            // Once the cached page is deleted, a screen built without the launcher intent shows
            // its error view.
            assertTrue(cached[0].delete());
            TemplateActivity failed = Robolectric.buildActivity(TemplateActivity.class).setup().get();
            View errorView = failed.findViewById(R.id.template_error_view);
            assertTrue(LocalServers.waitForMainLooper(() -> errorView.getVisibility() == View.VISIBLE));

            // Every network is marked disconnected, so clicking the error view shows a dialog with
            // the no-network message.
            ConnectivityManager networks = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo info : networks.getAllNetworkInfo()) {
                shadowOf(networks).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
            }
            errorView.performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(failed.getString(R.string.base_no_network_connection_toast), message.getText().toString());
        } finally {
            // Restarts the server on the same port from the same folder whether or not the checks
            // passed, since the server is static and later tests expect it running.
            server = TemplateServer.start(java.net.URI.create(System.getProperty("template.server")).getPort(), folder);
        }
    }

    @Test
    public void theDownloadedTabListsADownloadWhoseMenuDeletesIt() throws Exception {
        TemplateActivity activity = openTemplates();
        // Template 106 uses good.zip and has no lock or sub templates, so one click downloads it.
        TemplateInfo info = click(activity, 106);
        assertTrue(LocalServers.waitForMainLooper(() -> TemplateManager.getInstance().isDownloaded(info)));
        ((ViewPager) activity.findViewById(R.id.template_pager)).setCurrentItem(2);
        // After switching to pager item 2 and idling, the loop keeps the last TemplateFragment of
        // type 2, the tab that lists downloads.
        shadowOf(Looper.getMainLooper()).idle();
        TemplateFragment local = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            local = fragment instanceof TemplateFragment && ((TemplateFragment) fragment).getType() == 2 ? (TemplateFragment) fragment : local;
        }
        int index = local.getAdapter().getTemplates().indexOf(info);
        assertTrue(index >= 0);

        // The list's first row is the tab header, so the template sits one further down.
        RecyclerView list = local.getView().findViewById(R.id.template_recyclerview);
        // The options button opens a popup menu whose first item deletes the download, removing
        // both its folder and its entry in the tab.
        list.findViewHolderForAdapterPosition(index + 1).itemView.findViewById(R.id.template_options_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertTrue(LocalServers.waitForMainLooper(() -> !TemplateManager.getInstance().isDownloaded(info)));
        assertFalse(new File(info.archivesPath).exists());
        assertFalse(local.getAdapter().getTemplates().contains(info));
    }
}
