/*
 * Abstract set of callbacks that a host app supplies to the crash library: context, identity and
 * channel strings, process and root checks, file paths, database hooks, feedback counters and
 * times, and actions such as killing the process. Most members are abstract. The concrete ones
 * read from the Context, PackageManager and Settings passed in, and getVersionName, getAndroidID
 * and getCurrentLaucherName return null or an empty string when a lookup fails instead of
 * throwing.
 */
package com.alterel.base.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

/**
 * <p>
 * Defines methods, It will be used in CrashLibrary simply
 * <li>in CrashLibrary, Content application implements the method of obtaining
 */
public abstract class BaseDependence {

    public abstract Context getContext();

    public abstract String getVIP_Assert();

    /**
     * Takes the package of a ComponentName built from the context's own class, then formats the
     * PackageInfo as versionName(versionCode), e.g. "1.4(27)"; any exception, such as the package
     * not being found, yields null.
     */
    public String getVersionName(Context context) {
        String versionName;
        ComponentName activity = new ComponentName(context, context.getClass());
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            versionName = null;
        }
        return versionName;
    }

    public String getAndroidID(Context context) {
        // Starts as an empty string, which is returned unchanged if the settings lookup throws.
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }

    public abstract String getChannelIdString();

    public abstract String getCrashKey();

    public abstract boolean isMobileRoot();

    public abstract String getLogTagName();

    public abstract String GetProcName();

    public abstract boolean IsUIProcess();

    public abstract String getLogFileName();
    public abstract int getVersionCode(Context context);

    public abstract String GetForegroundActName();

    /**
     * Returns the file save the address
     *
     * @return String
     */
    public abstract String getFileSavePath();

    public abstract int getDataVersionInt();

    public abstract void clearDbFiles();

    public abstract String getSQLiteDatabaseVersion();

    @Deprecated
    public abstract String getDB_NAME_COMMON();

    public abstract void killMyself();

    @Deprecated
    public abstract boolean IsServiceProcess();

    public abstract boolean isAllowAccessNetwork(Context context);

    public abstract void saveRecentCrashTime(long v);

    public abstract boolean checkRoot();

    public abstract void onFinishReport();

    public abstract long GetAppStartTime();

    public abstract boolean onCrashFeedback(Context context, String title,
                                            String description);

    public abstract void onAppFinish();
    /**
     * Last crash feedback time, last bug-feed count and last bug-feed time are each a getter and
     * setter pair, leaving where they are kept to the subclass.
     */
    public abstract long getLastCrashFeedbackTime();

    public abstract void setLastCrashFeedbackTime(long time);

    public abstract void setLastBugFeedCount(int count);

    public abstract int getLastBugFeedCount();

    public abstract void setLastBugFeedTime(long time);

    public abstract long getLastBugFeedTime();

    @Deprecated
    public abstract void reportProbeExpToInfoC(int moduleID, int itemID,
                                               String message);

    public String getPkgName(Context context) {
        return context.getPackageName();
    }

    public abstract int getVERSION_CODE();

    @Deprecated
    public abstract long GetLastUpdateDbTime();

    @Deprecated
    public abstract boolean isHasGmail(Context context);

    public abstract int GetActivityNumber();

    /**
     * Resolves the activity answering a MAIN intent with the HOME category, using flag 65536, and
     * returns its label loaded through the PackageManager.
     */
    public String getCurrentLaucherName(Context context) {
        // Returns null for a null context, a null PackageManager, or when no activity or package
        // name is resolved.
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo info = pm.resolveActivity(intent, 65536);
        if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
            // no default launcher chosen yet, the resolver activity answered
            if (info.activityInfo.packageName.equals("android")) {
                return "";
            }
            return info.activityInfo.loadLabel(pm).toString();
        }
        return null;
    }

}
