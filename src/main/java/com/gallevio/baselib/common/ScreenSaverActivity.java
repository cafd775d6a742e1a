package com.gallevio.baselib.common;

import android.app.Activity;
import android.content.Intent;

/**
 * The screen saver's activity. An ad shown on it sets a listener that hears the next activity the
 * screen saver starts.
 */
public class ScreenSaverActivity extends Activity {
    private static ActivityStartListener activityStartListener;

    public static void setActivityStartListener(ActivityStartListener listener) {
        activityStartListener = listener;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (activityStartListener != null) {
            activityStartListener.onActivityStarted();
        }
    }
}
