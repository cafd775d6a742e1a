package com.gallevio.baselib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

/**
 * Permission state and the way to the app's settings page. A permission is "flagged" until it has been
 * requested once: a never-asked permission has no rationale yet, so it is asked for rather than reported denied.
 */
public final class PermissionUtils {
    static final String FLAG_PREFIX = "permission_never_asked_";

    private PermissionUtils() {
    }

    public static boolean isRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionFlagged(String permission) {
        return AppConfig.getBoolean(FLAG_PREFIX + permission, true);
    }

    public static void clearPermissionFlag(String permission) {
        AppConfig.putBoolean(FLAG_PREFIX + permission, false);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(settingsIntent(activity), requestCode);
    }

    public static void openSettingsFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(settingsIntent(fragment.getContext()), requestCode);
    }

    public static void openPermissionSettings(Activity activity) {
        activity.startActivity(settingsIntent(activity));
    }

    /** Asks whether to open the settings page; a return from it comes back to the fragment under 1003. */
    public static void openPermissionSettings(Fragment fragment) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(R.string.permission_stroage_never_ask_page_detail)
                .setPositiveButton(R.string.base_setting, new PermissionUtils$1(fragment))
                .setNegativeButton(R.string.base_cancel, new PermissionUtils$2())
                .show();
    }
}
