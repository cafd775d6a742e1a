package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import com.gallevio.baselib.app.GdprHelper;
import com.gallevio.baselib.app.PremiumIntervals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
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
        assertEquals(32, id.length());
        assertEquals(id, GdprHelper.getUserUuid());
        assertEquals(Integer.parseInt(id.substring(31), 16), GdprHelper.getUuidNibble(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUnpaidUserGetsTheShortRefreshInterval() {
        assertEquals(30 * 1000, PremiumIntervals.getRefreshIntervalMillis());
    }
}
