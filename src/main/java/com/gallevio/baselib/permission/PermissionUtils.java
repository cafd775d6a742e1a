/*
 * Keeps a per-permission flag in AppConfig, checks the storage permission, and opens the system
 * details page for this app from an activity or a fragment. The fragment path first shows a
 * dialog. Each of its buttons reports a PermissionEvent, then either opens settings with request
 * code 1003 or dismisses the dialog.
 */
package com.gallevio.baselib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.gallevio.baselib.R;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.stats.PermissionEvent;

/**
 * Permission state and the way to the app's settings page. A permission is "flagged" until it has been
 * requested once: a never-asked permission has no rationale yet, so it is asked for rather than reported denied.
 */
public final class PermissionUtils {
    /**
     * Each flag is stored under this prefix joined to the full permission name, one key per
     * permission.
     */
    static final String FLAG_PREFIX = "permission_never_asked_";

    private PermissionUtils() {
    }

    public static boolean isRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionFlagged(String permission) {
        // A missing key reads as true, so a permission stays flagged until clearPermissionFlag
        // writes false; nothing here sets it back to true.
        return AppConfig.getBoolean(FLAG_PREFIX + permission, true);
    }

    public static void clearPermissionFlag(String permission) {
        AppConfig.putBoolean(FLAG_PREFIX + permission, false);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The details page is chosen by this app's own package name, and all three opening methods
     * share this intent.
     */
    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(settingsIntent(activity), requestCode);
    }

    public static void openSettingsFromFragment(Fragment fragment, int requestCode) {
        // The fragment's context supplies the package name, and the result returns to the
        // fragment's own onActivityResult under requestCode.
        fragment.startActivityForResult(settingsIntent(fragment.getContext()), requestCode);
    }

    public static void openPermissionSettings(Activity activity) {
        // This starts settings without asking for a result, unlike openSettings, so nothing is
        // told when the user comes back.
        activity.startActivity(settingsIntent(activity));
    }

    /** Asks whether to open the settings page; a return from it comes back to the fragment under 1003. */
    public static void openPermissionSettings(Fragment fragment) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(R.string.permission_stroage_never_ask_page_detail)
                .setPositiveButton(R.string.base_setting, new OpenSettingsClickListener(fragment))
                .setNegativeButton(R.string.base_cancel, new CancelClickListener())
                .show();
    }

    static final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
        final Fragment fragment;

        OpenSettingsClickListener(Fragment fragment) {
            this.fragment = fragment;
        }

        public final void onClick(DialogInterface dialogInterface, int which) {
            // The event is reported before settings opens; the pair 1, 9 here differs from the
            // cancel button's 1, 10.
            PermissionEvent.reportByType((byte)1, (byte)9);
            PermissionUtils.openSettingsFromFragment(fragment, 1003);
        }
    }

    static final class CancelClickListener implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialogInterface, int which) {
            PermissionEvent.reportByType((byte)1, (byte)10);
            // The dialog is dismissed only when the interface passed in is non-null.
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
        }
    }
}
