/*
 * Enum singleton INSTANCE that collects the crash reporter's settings through chainable setters,
 * each returning this, and starts the handler in init. init wraps this instance and the
 * application context in an SdkDependence and installs it with MyCrashHandler. It then initializes
 * CrashPreferences with the current time, stores crashId and registers the handler with the
 * application context. The configuration fields are package-private, so code in this package, such
 * as the SdkDependence built in init, can read them directly.
 */
package com.alterel.base.crash;

import android.content.Context;

import com.alterel.base.crash.util.CrashPreferences;
import com.alterel.base.crash.util.inter.CrashListener;

import java.util.List;

public enum CrashHandlerSDK {
    INSTANCE;

    /**
     * Unset values default to null, -1, an empty process name, or uiProcess true.
     */
    String crashId = null;

    int versionCode = -1;

    String channelIdString = null;

    boolean mobileRoot = false;

    String procName = "";
    boolean uiProcess = true;
    String logTagName = null;
    String fileSavePath = null;
    int dataVersionInt = -1;
    String logFileName = null;

    private CrashListener crashListener;

    private List<String> dempKeyList;
    private String crashExt1 = "";
    private String crashExt2 = "";

    /**
     * setCrashId runs after the handler is installed, so the id in effect is this argument even if
     * another was set earlier.
     */
    public final void init(Context appContext, String crashId) {
        MyCrashHandler.initCrashHandler(new SdkDependence(this, appContext.getApplicationContext()));
        CrashPreferences.init(appContext, System.currentTimeMillis());
        setCrashId(crashId);
        MyCrashHandler.getInstance().register(appContext.getApplicationContext());
    }

    public final CrashHandlerSDK setCrashId(String crashId2) {
        crashId = crashId2;
        return this;
    }

    public final CrashHandlerSDK setVersionCode(int versionCode2) {
        versionCode = versionCode2;
        return this;
    }

    public final CrashHandlerSDK setChannelIdString(String channelIdString2) {
        channelIdString = channelIdString2;
        return this;
    }

    public final CrashHandlerSDK isMobileRoot(boolean isMobileRoot) {
        this.mobileRoot = isMobileRoot;
        return this;
    }

    public final CrashHandlerSDK setProcName(String procName) {
        this.procName = procName;
        return this;
    }

    public final CrashHandlerSDK IsUIProcess(boolean isUIProcess) {
        this.uiProcess = isUIProcess;
        return this;
    }

    public final CrashHandlerSDK setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
        return this;
    }

    public final CrashHandlerSDK setLogFileName(String logFileName) {
        this.logFileName = logFileName;
        return this;
    }

    public final CrashHandlerSDK setLogTagName(String logTagName) {
        this.logTagName = logTagName;
        return this;
    }

    public final CrashHandlerSDK setDataVersionInt(int dataVersionInt) {
        this.dataVersionInt = dataVersionInt;
        return this;
    }

    public final CrashListener getCrashListener() {
        return crashListener;
    }

    public final List<String> getDempKeyList() {
        return dempKeyList;
    }

    public final String getCrashExt1() {
        return crashExt1;
    }

    public final void setCrashExt1(String crashExt1) {
        this.crashExt1 = crashExt1;
    }

    public final String getCrashExt2() {
        return crashExt2;
    }

    public final void setCrashExt2(String crashExt2) {
        this.crashExt2 = crashExt2;
    }

    /**
     * The listener and its key list are always replaced together; getDempKeyList returns the same
     * list object that was passed in.
     */
    public final void setCrashListener(CrashListener crashListener, List<String> dempKeyList) {
        this.crashListener = crashListener;
        this.dempKeyList = dempKeyList;
    }

    /**
     * Returns a fixed string that ends with a space.
     */
    public final String getCrashSdkCode() {
        return "2.0.2 ";
    }

}
