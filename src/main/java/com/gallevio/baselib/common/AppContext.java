/*
 * Gives static access to the Application passed to init. All six getters return that same object
 * under different names and types, and each returns null until init has run.
 */
package com.gallevio.baselib.common;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Holds the running Application, set once by the application class at process start.
 */
public final class AppContext {
    /**
     * Static, so it lives as long as the process.
     */
    private static Application app;

    private AppContext() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }

    public static Application getApplication() {
        return app;
    }

    public static ContextWrapper getInstance() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    public static Context getAppContext() {
        return app;
    }

    public static Context get() {
        return app;
    }
}
