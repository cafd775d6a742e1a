/*
 * Receives application-wide activity lifecycle callbacks and reports only resume and pause, each
 * as the activity's local class name. Each event goes to the sink held in SinkHolder.sink when one
 * is set, and otherwise to the FallbackTracker singleton. The other callbacks do nothing.
 */
package com.cm.base.infoc.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import com.cm.base.infoc.e.Logger2;

/**
 * Activity跟踪服务应用端
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private long pausedAt;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Logger2.log(" onActivityResumed name:" + activity.getLocalClassName());

        // The static field is read once into a local, so the null check and the call below use the
        // same reference even if SinkHolder.sink is reassigned in between.
        ActivityEventSink sink = SinkHolder.sink;
        // A RemoteException from either path is only printed, so the lifecycle callback itself
        // never throws it.
        try {
            if (sink != null) {
                sink.onResumed(activity.getLocalClassName());
            } else {
                FallbackTracker.getInstance().onResumed(activity.getLocalClassName());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Logger2.log(" onActivityPaused name:" + activity.getLocalClassName());
        pausedAt = System.currentTimeMillis();

        ActivityEventSink sink = SinkHolder.sink;
        try {
            if (sink != null) {
                sink.onPaused(activity.getLocalClassName());
            } else {
                FallbackTracker.getInstance().onPaused(activity.getLocalClassName());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

}
