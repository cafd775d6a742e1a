/*
 * Drives the permission screens and PermissionRequest under Robolectric, standing in for the
 * system permission dialog. openFromLauncher taps an entry on MainPage, checks the intent started
 * for result and builds the screen from it. answer then delivers a grant or denial to the
 * RxPermissions fragment that the pending request left on the activity. The tests cover a granted
 * storage request returning its result to the launcher, a camera denial without rationale that
 * leads to app settings and to later visits that skip asking, and an inline request that shows a
 * rationale dialog and retries.
 */
package com.gallevio.baselib.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.photogrid.MainPage;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServers;
import server.StatsServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Before
    public void neverAskedBefore() {
        // The settings store outlives a test in this JVM; each test starts as a fresh install.
        for (String name : new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}) {
            AppConfig.putBoolean(PermissionUtils.FLAG_PREFIX + name, true);
        }
    }

    /** The system's answer to the pending request, as the permission dialog gives it. */
    static void answer(Activity activity, boolean granted, String... names) {
        // There is one result per name, and all are granted or all denied, so this helper cannot
        // give a mixed answer.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the results passed to the fragment.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        ((RxPermissions.RequestFragment) activity.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, names, results);
        // The result goes straight to the RxPermissions fragment; idling the main looper then runs
        // whatever the screen or request posted in reply before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T openFromLauncher(int entryId, Class<T> screen, MainPage page) {
        page.findViewById(entryId).performClick();
        // getNextStartedActivityForResult takes the start out of the shadow's queue, so each call
        // sees only the launch made by this click.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("the launcher's own request code", 1, started.requestCode);
        Intent intent = started.intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the launcher sent, so its extras reach the
        // screen as in a real launch.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void storageScreenFromTheLauncherAsksAndReturnsGranted() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        StoragePermissionActivity screen = openFromLauncher(com.photogrid.lite.R.id.entry_storage_permission,
                StoragePermissionActivity.class, page);
        // Once the screen has opened and asked, the storage flag reads false, though the @Before
        // set it to true.
        assertFalse(PermissionUtils.isPermissionFlagged(WRITE_EXTERNAL_STORAGE));

        answer(screen, true, WRITE_EXTERNAL_STORAGE);
        assertTrue(screen.isFinishing());
        // A grant finishes the screen with result code 10; the next line hands that code back to
        // the launcher as onActivityResult would, and the launcher shows it in a toast formatted
        // with the code.
        assertEquals(10, shadowOf(screen).getResultCode());

        shadowOf(page).receiveResult(screen.getIntent(), 10, null);
        assertEquals(page.getString(com.photogrid.lite.R.string.entry_permission_result, 10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraScreenDeniedWithoutRationaleShowsTheWayToSettings() throws Exception {
        // The stats server is obtained before the screen opens, so the records sent during this
        // visit are collected.
        StatsServer stats = LocalServers.stats();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        CameraAndStoragePermissionActivity screen = openFromLauncher(com.photogrid.lite.R.id.entry_camera_permission,
                CameraAndStoragePermissionActivity.class, page);
        answer(screen, false, CAMERA, WRITE_EXTERNAL_STORAGE);

        // A denial without rationale keeps the screen open with result code 11 and shows the
        // never-ask detail text instead of finishing.
        assertFalse(screen.isFinishing());
        assertEquals(11, shadowOf(screen).getResultCode());
        TextView detail = screen.findViewById(R.id.detail_permission);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(screen.getString(R.string.permission_camera_never_ask_page_detail), detail.getText().toString());
        screen.findViewById(R.id.btn_permission).performClick();
        // The permission button starts the app details settings for result, the way out once the
        // system will no longer ask.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The screen's events reach the stats upload.
        assertTrue(LocalServers.waitFor(10, () -> stats.records.stream().anyMatch(
                r -> r.startsWith("_table=gridlite_permission_android&") && r.contains("&permissiontype=2&access=0&act=7"))));

        // Asked before and no rationale: the next visit shows the denied view without asking again.
        CameraAndStoragePermissionActivity again = Robolectric.buildActivity(CameraAndStoragePermissionActivity.class).setup().get();
        // This screen is built without the launcher's intent; a shown detail view and no
        // RxPermissions fragment on the next line mean it went straight to the denied view and
        // made no request.
        assertEquals(View.VISIBLE, again.findViewById(R.id.detail_permission).getVisibility());
        assertEquals(null, again.getFragmentManager().findFragmentByTag("RxPermissions"));
    }

    @Test
    public void inlineRequestShowsRationaleDialogAndRetries() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        List<String> calls = new ArrayList<String>();
        // Each callback appends its name, so the final list checks both which callbacks ran and
        // their order.
        PermissionCallback callback = new PermissionCallback() {
            public void onGranted() {
                calls.add("granted");
            }

            public void onRationaleNeeded() {
                calls.add("rationale");
            }

            public void onDenied() {
                calls.add("denied");
            }
        };
        // The rationale flag is set between the request and the answer, and the denial that
        // follows ends in onRationaleNeeded only, not onDenied.
        new PermissionRequest(page, R.string.permission_stroage_denied_page_detail, (byte) 1).request(callback, WRITE_EXTERNAL_STORAGE);
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        answer(page, false, WRITE_EXTERNAL_STORAGE);
        assertEquals("[rationale]", calls.toString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button asks again, leaving a new pending request that the grant
        // below answers, so the list ends with granted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(page, true, WRITE_EXTERNAL_STORAGE);
        assertEquals("[rationale, granted]", calls.toString());
    }
}
