/*
 * Sets up process-wide services once at launch: the app context, the crash handler, the Infoc
 * reporter, activity tracking, consent state, the ad SDKs and, where supported, a default
 * notification channel.
 */
package com.gallevio.photogrid;

import android.app.Application;

import com.alterel.base.crash.CrashHandlerSDK;
import com.cm.base.infoc.Infoc;
import com.cm.base.infoc.base.ActivityTracker;
import com.cmcm.adsdk.CMAdManager;
import com.gallevio.ad.loader.UnityAdsHelper;
import com.gallevio.baselib.app.GdprHelper;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.notification.NotificationChannelHelper;

public class MainApplication extends Application {
    /**
     * One channel string goes to both the crash handler and Infoc, so the two report under the
     * same id.
     */
    private static final String CHANNEL = "6";
    private static final String AD_MID = "1";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        CrashHandlerSDK.INSTANCE.setChannelIdString(CHANNEL).setDataVersionInt(1).setProcName(getApplicationInfo().processName).init(this, getPackageName());
        Infoc.getInstance().setChannel(CHANNEL);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        GdprHelper.init(this);
        CMAdManager.applicationInit(this, AD_MID);
        new UnityAdsHelper().init(this);
        // Creating the channel is attempted only where channels are supported.
        if (NotificationChannelHelper.supportsChannels()) {
            try {
                NotificationChannelHelper.getInstance().createDefaultChannel();
            } catch (Exception e) {
                // only thrown below API 26, which the check above excludes
            }
        }
    }
}
