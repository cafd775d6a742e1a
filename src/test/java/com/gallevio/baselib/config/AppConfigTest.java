/*
 * Checks AppConfig's typed getters and setters, the ConfigStore preferences behind them, and the
 * PGConfigProvider query. The store is shared across the JVM, so each test writes its own keys
 * rather than relying on an empty store.
 */
package com.gallevio.baselib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.gallevio.baselib.provider.ConfigStore;
import com.gallevio.baselib.provider.PGConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    public void settingsRoundTripThroughTheConfigProvider() {
        // Values written through the static putters are read back through instance getters bound
        // to these keys; putCameraSetting("flash") is read back under "camera_flash".
        AppConfig.putInt("save_resolution_video_grid", 1080);
        AppConfig.putBoolean("is_go_device", true);
        AppConfig.putString("customize_watermark", "");
        AppConfig.getInstance().putCameraSetting("flash", 2);

        assertEquals(1080, AppConfig.getInstance().getVideoGridResolution());
        assertFalse(AppConfig.getInstance().isNotGoDevice());
        assertEquals("", AppConfig.getInstance().getCustomizeWatermark());
        assertEquals(2, AppConfig.getInt("camera_flash", 0));
        assertEquals(2000, AppConfig.getInstance().getWatermarkId());
    }

    @Test
    public void unparsableValuesFallBackToTheDefault() {
        // A value that is not a number gives the default for both int and long reads.
        AppConfig.putString("some_number", "12a");
        assertEquals(7, AppConfig.getInt("some_number", 7));
        assertEquals(7L, AppConfig.getLong("some_number", 7L));
        // 9999999999 is beyond the int maximum of 2147483647, so getInt falls back to -1 while
        // getLong parses it.
        AppConfig.putString("big", "9999999999");
        assertEquals(-1, AppConfig.getInt("big", -1));
        assertEquals(9999999999L, AppConfig.getLong("big", 0));
    }

    @Test
    public void providerReadsValuesStoredAsLongOrIntAndQueriesKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The store outlives a test in this JVM and keeps the preferences of the first one that used it.
        java.lang.reflect.Field preferences = ConfigStore.class.getDeclaredField("preferences");
        // Writing straight to the SharedPreferences with putLong and putInt stores typed values
        // instead of strings, and the getters are expected to read those too.
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(ConfigStore.getInstance(context))).edit()
                .putLong("a_long", 1L << 40).putInt("an_int", 42).putString("s", "x").commit();
        // 1L << 40 is 1099511627776, outside the int range, so it can only come back through
        // getLong.
        assertEquals(1L << 40, AppConfig.getLong("a_long", 0));
        assertEquals(42, AppConfig.getInt("an_int", 0));

        // The projection lists key names, and the single row holds those keys' values in the same
        // column order.
        Cursor one = context.getContentResolver().query(PGConfigProvider.CONFIG_URI, new String[]{"s"}, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("x", one.getString(0));
        // The unknown key "none" still gets its own column, so the cursor has two columns and the
        // known key stays in column 0.
        Cursor two = context.getContentResolver().query(PGConfigProvider.CONFIG_URI, new String[]{"s", "none"}, null, null, null);
        assertEquals(2, two.getColumnCount());
        assertTrue(two.moveToFirst());
        assertEquals("x", two.getString(0));
    }
}
