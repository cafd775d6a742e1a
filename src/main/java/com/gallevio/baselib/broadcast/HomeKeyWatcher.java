/*
 * Keeps one watcher per process that passes the system close-dialogs broadcast on to registered
 * listeners, but only when its reason extra is the home key or recent apps. Listeners sit in a map
 * keyed by hashCode. The first register call attaches the receiver to the application context, and
 * the unregister call that empties the map detaches it. The receiver reads the map on each
 * broadcast, so a listener added or removed later applies from the next broadcast.
 */
package com.gallevio.baselib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

public final class HomeKeyWatcher {
    private BroadcastReceiver receiver;
    HashMap<Integer, HomeKeyListener> listeners;
    private static HomeKeyWatcher instance;
    private final Context context;

    private HomeKeyWatcher(Context context) {
        receiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Other reasons for closing system dialogs are ignored, so listeners only ever see
                // "homekey" or "recentapps".
                if ("homekey".equals(reason) || "recentapps".equals(reason))
                    for (Integer key : listeners.keySet())
                        if (listeners.get(key) != null)
                            listeners.get(key).onReason(reason);
            }
        };
        listeners = new HashMap<Integer, HomeKeyListener>();
        // Keeping the application context means the static instance does not hold on to whatever
        // activity first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument.
     */
    public static synchronized HomeKeyWatcher getInstance(Context context) {
        if (instance == null)
            instance = new HomeKeyWatcher(context);
        return instance;
    }

    public final void register(HomeKeyListener homeKeyListener) {
        if (homeKeyListener != null) {
            // The receiver is only registered while at least one listener exists
            if (listeners.isEmpty())
                context.registerReceiver(receiver, new IntentFilter(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            // Keyed by hashCode, so registering the same listener again replaces its entry instead
            // of adding a second one.
            listeners.put(homeKeyListener.hashCode(), homeKeyListener);
        }
    }

    public final void unregister(HomeKeyListener homeKeyListener) {
        if (homeKeyListener != null)
            if (listeners.containsKey(homeKeyListener.hashCode())) {
                listeners.remove(homeKeyListener.hashCode());
                if (listeners.isEmpty())
                    context.unregisterReceiver(receiver);
            }
    }
}
