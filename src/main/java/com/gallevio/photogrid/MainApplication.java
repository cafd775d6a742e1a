package com.gallevio.photogrid;

import android.app.Application;

import com.gallevio.baselib.common.AppContext;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
