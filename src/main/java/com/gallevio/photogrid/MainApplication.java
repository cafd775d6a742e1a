package com.gallevio.photogrid;

import android.app.Application;

import com.alterel.base.crash.CrashHandlerSDK;
import com.cm.base.infoc.base.ActivityTracker;
import com.gallevio.baselib.common.AppContext;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        CrashHandlerSDK.INSTANCE.setChannelIdString("6").setDataVersionInt(1).init(this, getPackageName());
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
