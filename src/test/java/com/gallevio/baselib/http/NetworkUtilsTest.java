/*
 * Checks that NetworkUtils shows at most one network error dialog at a time. A null context leaves
 * no open dialog behind. A call while a dialog is showing brings no new one. Pressing the positive
 * button opens the Wi-Fi settings and frees the slot for the next dialog. The second test clears
 * the static dialogShowing flag and shows that a dialog lost when its activity is destroyed does
 * not block the next one.
 */
package com.gallevio.baselib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.gallevio.photogrid.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    @Test
    public void networkDialogShowsOnceAtATimeEvenAfterANullContext() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // The null call comes first, so if it left the showing state set, the call with a real
        // page would show nothing and the isShowing check would fail.
        NetworkUtils.showNetworkErrorDialog(null);
        NetworkUtils.showNetworkErrorDialog(page);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        NetworkUtils.showNetworkErrorDialog(page);
        assertSame(first, ShadowDialog.getLatestDialog());

        ((AlertDialog) first).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the settings activity start is recorded before the
        // test reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        NetworkUtils.showNetworkErrorDialog(page);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDialogLostWithItsActivityDoesNotBlockTheNextOne() {
        // dialogShowing is static and outlives a test in this JVM, and the other test ends with a
        // dialog still showing, so it is cleared here first.
        NetworkUtils.dialogShowing = false;
        ActivityController<MainPage> gone = Robolectric.buildActivity(MainPage.class).setup();
        NetworkUtils.showNetworkErrorDialog(gone.get());
        gone.pause().stop().destroy();

        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // Counting the shown dialogs before the call keeps the check free of dialogs left by
        // earlier tests.
        int shown = ShadowDialog.getShownDialogs().size();
        NetworkUtils.showNetworkErrorDialog(page);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
