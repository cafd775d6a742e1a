package com.cm.base.infoc.base;

import android.os.RemoteException;

/**
 * Where ActivityTracker sends activity events: a bound tracking service, or in-process the
 * FallbackTracker.
 */
public interface ActivityEventSink {
    void onResumed(String activityName) throws RemoteException;

    void onPaused(String activityName) throws RemoteException;
}
