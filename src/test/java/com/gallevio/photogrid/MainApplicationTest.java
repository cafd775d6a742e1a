/*
 * Checks what the application sets up when it starts under Robolectric. This covers the crash
 * handler's process name, the default notification channel, a stored random user id when there is
 * no GDPR consent, and the refresh interval for a user who hasn't paid. The application is created
 * before each test body runs, so every assertion reads state left behind by that start-up.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.alterel.base.crash.CrashHandlerSDK;
import com.gallevio.baselib.app.GdprHelper;
import com.gallevio.baselib.app.PremiumIntervals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /** Below Android 9 (API 28) Application has no getProcessName(). */
    @Implements(Application.class)
    public static class BeforePie extends ShadowApplication {
        /**
         * Throwing NoSuchMethodError makes getProcessName behave as on a platform that lacks it,
         * so start-up has to get the process name some other way.
         */
        @Implementation
        protected static String getProcessName() {
            throw new NoSuchMethodError("Application.getProcessName");
        }
    }

    @Test
    @Config(shadows = BeforePie.class)
    public void startsBelowAndroid9AndHandsTheCrashHandlerTheProcessName() {
        // The expected value is the application's package name, read from the singleton's private
        // procName field.
        assertEquals("com.photogrid.lite", ReflectionHelpers.getField(CrashHandlerSDK.INSTANCE, "procName"));
    }

    @Test
    public void startCreatesTheDefaultNotificationChannel() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("Default"));
    }

    @Test
    public void withoutConsentTheUserIdIsAStoredRandomId() {
        assertFalse(GdprHelper.isGdprAccepted());
        String id = GdprHelper.getUserUuid();
        // The id is 32 characters long, and a second call returns the same id because it is
        // stored. Its last character, read as hex, equals getUuidNibble; for example, a trailing
        // 'a' gives 10.
        assertEquals(32, id.length());
        assertEquals(id, GdprHelper.getUserUuid());
        assertEquals(Integer.parseInt(id.substring(31), 16), GdprHelper.getUuidNibble(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUnpaidUserGetsTheShortRefreshInterval() {
        // 30 * 1000 ms, that is 30 seconds.
        assertEquals(30 * 1000, PremiumIntervals.getRefreshIntervalMillis());
    }
}
