package com.gallevio.baselib.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, locale, version and small UI helpers shared by the app.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** True when both times fall on the same calendar day in the local time zone. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Today as yyyyMMdd, so a URL that carries it changes once a day. */
    public static String getDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The local time zone's offset as +HHmm, which a day's URL carries beside the date. */
    public static String getTime() {
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    /** Today in the device's own date format. */
    public static String getFormattedDate(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date());
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String getCountry() {
        return getLocale().getCountry().toLowerCase(Locale.US);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isJellyBeanOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Headers follow a list's scroll through their translation, which Honeycomb brought. */
    public static boolean isHeaderScrollEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** A popup needs a background for touches outside it to dismiss it. */
    public static void preparePopupWindow(PopupWindow popupWindow) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Shows the dialog unless one with the same tag is already shown; allows state loss. */
    public static void showDialogFragment(FragmentManager manager, DialogFragment dialog, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }
}
