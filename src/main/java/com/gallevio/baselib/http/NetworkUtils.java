/*
 * Shows the connection-failed dialog in several variants and answers connectivity questions. Each
 * dialog method builds the same title, message and two buttons. It uses the support AlertDialog
 * only when the context is an AppCompatActivity and the platform one otherwise. Only
 * showNetworkErrorDialog guards against stacking, through the shared dialogShowing flag and a weak
 * reference to the context that showed it; the other variants show a new dialog whenever the
 * context is non-null. The remaining helpers query ConnectivityManager, clear WebView cookies, or
 * turn off HTTP keep-alive on old devices.
 */
package com.gallevio.baselib.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gallevio.baselib.R;
import com.gallevio.baselib.common.AppContext;

import java.lang.ref.WeakReference;

public final class NetworkUtils {

    /**
     * Stops showNetworkErrorDialog from stacking a second dialog. Only that method reads it. Its
     * dismiss listener clears it, as does that method once the hosting activity is gone.
     */
    static boolean dialogShowing = false;

    /**
     * Weakly holds the context of the dialog last shown by showNetworkErrorDialog, so that method
     * can tell when its host went away with the flag still set; the weak hold never keeps an
     * activity alive.
     */
    private static WeakReference<Context> dialogHost;

    /**
     * Returns true when no host is recorded or it has been collected. A non-Activity host counts
     * as gone only once collected; an Activity counts as gone while finishing, or once destroyed
     * on API 17 and later, where isDestroyed exists.
     */
    private static boolean isDialogHostGone() {
        Context host = dialogHost == null ? null : dialogHost.get();
        if (!(host instanceof Activity)) {
            return host == null;
        }
        Activity activity = (Activity) host;
        return activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed());
    }

    /**
     * 弹网络错误的Dialog，带有设置，取消，back
     *
     * @param context context
     */
    public static void showNetworkErrorDialog(final Context context) {
        // A flag left set by a host that went away without its dialog being dismissed is cleared,
        // so one lost dialog does not block the next.
        if (dialogShowing && isDialogHostGone()) {
            dialogShowing = false;
        }
        // With a dialog still up, or no context, nothing is shown.
        if (dialogShowing || context == null) {
            return;
        }

        // Flag and host are recorded before the dialog is built, so they describe this call even
        // if building fails later.
        dialogShowing = true;
        dialogHost = new WeakReference<Context>(context);

        // The same listener is attached to whichever dialog class is chosen below.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                dialogShowing = false;
            }
        };
        if (context != null) {
            // Contexts that are not an AppCompatActivity get the platform AlertDialog; the support
            // one is kept for AppCompat activities, whose theme it expects.
            if (!(context instanceof AppCompatActivity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // A null key listener leaves the default back-key handling, which cancels the
                // dialog and so also runs the dismiss listener.
                builder.setOnKeyListener(null);
                builder.setTitle(context.getString(R.string.base_connect_failed))
                        .setMessage(context.getString(R.string.base_no_network_connection_toast))
                        .setPositiveButton(context.getString(R.string.base_setting),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The Settings button opens the Wi-Fi settings screen
                                        // through the given context.
                                        Intent intent = new Intent(
                                                Settings.ACTION_WIFI_SETTINGS);
                                        context.startActivity(intent);
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.base_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog dialog = builder.create();
                // Setting the listener on the built dialog means buttons, the back key and
                // programmatic dismissal all clear dialogShowing.
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
                // Returning here keeps the support-library path below for AppCompat activities
                // only.
                return;
            }
            // The same dialog built with the support AlertDialog, with the same buttons and
            // dismiss listener.
            android.support.v7.app.AlertDialog.Builder fbuilder = new android.support.v7.app.AlertDialog.Builder(context);
            fbuilder.setOnKeyListener((DialogInterface.OnKeyListener) null);
            fbuilder.setTitle(context.getString(R.string.base_connect_failed))
                    .setMessage(context.getString(R.string.base_no_network_connection_toast))
                    .setPositiveButton(context.getString(R.string.base_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    context.startActivity(intent);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.base_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            android.support.v7.app.AlertDialog dialog = fbuilder.create();
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }

    /**
     * 弹网络错误的Dialog，带有设置，取消，back
     *
     * @param context   context
     * @param listener1 回调
     */
    public static void showNetworkErrorDialogWithListener(final Context context,
                                                          final DialogInterface.OnClickListener listener1) {
        // Delegates with no key listener, so back keeps its default behaviour.
        showNetworkErrorDialogWithKeyListener(context, listener1, null);
    }

    /**
     * No dialogShowing check here, so repeated calls stack dialogs. listener2 gets key events;
     * listener1 runs only after the Cancel button has dismissed the dialog, receiving the same
     * dialog and button index.
     */
    public static void showNetworkErrorDialogWithKeyListener(final Context context, final
    DialogInterface.OnClickListener listener1, DialogInterface.OnKeyListener listener2) {
        if (context == null) {
            return;
        }
        if (!(context instanceof AppCompatActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setOnKeyListener(listener2);
            builder.setTitle(context.getString(R.string.base_connect_failed))
                    .setMessage(context.getString(R.string.base_no_network_connection_toast))
                    .setPositiveButton(context.getString(R.string.base_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    context.startActivity(intent);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.base_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (listener1 != null) {
                                        listener1.onClick(dialog, which);
                                    }
                                }
                            }).show();
            return;
        }
        // The support variant mirrors the platform branch: the same key listener, Settings action
        // and Cancel forwarding.
        android.support.v7.app.AlertDialog.Builder fbuilder = new android.support.v7.app.AlertDialog.Builder(context);
        fbuilder.setOnKeyListener(listener2);
        fbuilder.setTitle(context.getString(R.string.base_connect_failed))
                .setMessage(context.getString(R.string.base_no_network_connection_toast))
                .setPositiveButton(context.getString(R.string.base_setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(context.getString(R.string.base_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener1 != null) {
                                    listener1.onClick(dialog, which);
                                }
                            }
                        }).show();
    }

    /**
     * 弹网络错误的Dialog，带有设置，取消，back
     *
     * @param context   context
     * @param listener1 设置后回调
     * @param listener2 取消后回调
     * @param listener3 back后回调
     */
    public static void showNetworkErrorDialogWithTwoListeners(final Context context,
                                                              final DialogInterface.OnClickListener listener1,
                                                              final DialogInterface.OnClickListener listener2, final DialogInterface
            .OnKeyListener listener3) {
        // Caller listeners replace the built-in ones: with listener1 null, the Settings button
        // only closes the dialog instead of opening Wi-Fi settings, since AlertDialog buttons
        // dismiss on click.
        if (context == null) {
            return;
        }

        if (!(context instanceof AppCompatActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setOnKeyListener(listener3);
            builder.setTitle(context.getString(R.string.base_connect_failed))
                    .setMessage(context.getString(R.string.base_no_network_connection_toast))
                    .setPositiveButton(context.getString(R.string.base_setting), listener1)
                    .setNegativeButton(context.getString(R.string.base_cancel), listener2)
                    .show();
            return;
        }
        // The support variant passes the same three listeners unchanged.
        android.support.v7.app.AlertDialog.Builder fbuilder = new android.support.v7.app.AlertDialog.Builder(context);
        fbuilder.setOnKeyListener(listener3);
        fbuilder.setTitle(context.getString(R.string.base_connect_failed))
                .setMessage(context.getString(R.string.base_no_network_connection_toast))
                .setPositiveButton(context.getString(R.string.base_setting), listener1)
                .setNegativeButton(context.getString(R.string.base_cancel), listener2)
                .show();
    }

    /**
     * 是否有某种网络连接
     *
     * @param context context
     * @return true 已连接，false 未连接
     */
    public static boolean isAnyNetworkConnected(Context context) {
        // Returns false for a null context, a missing ConnectivityManager or a null network list.
        if (context == null) {
            return false;
        }
        // An Activity is swapped for its application context before the system-service lookup, so
        // the manager is not tied to that activity.
        if(context instanceof Activity) {
            context = context.getApplicationContext();
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null){
            return false;
        }
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (info != null) {
            // Any network in CONNECTED state counts, active or not; e.g. Wi-Fi connected while
            // mobile is disconnected returns true at the Wi-Fi entry.
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check using the application context from AppContext, for callers without a Context.
     */
    public static boolean isNetworkConnected() {
        return isAnyNetworkConnected(AppContext.getContext()
                .getApplicationContext());
    }

    /**
     * Looks only at the active network: true when it exists and is Wi-Fi, false with no active
     * network or another type.
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void clearCookies(final Context context) {
        // Ensure a CookieSyncManager instance exists before clearing cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every WebView cookie of the app, since CookieManager is process-wide; the
        // context only seeds CookieSyncManager.
        cookieManager.removeAllCookie();
    }

    public static void disableKeepAliveOnOldDevices() {

        // Only API 8 and below get the property; it turns off connection reuse by
        // HttpURLConnection for the whole process, and newer versions are left untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
