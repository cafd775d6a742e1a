/*
 * Checks static WatermarkManager methods against values stored through AppConfig. It covers the
 * stats code derived from the stored watermark id, the meme id and the custom text, and how
 * resetWatermarkIds treats both ids when the watermark is on or off. It also covers lookups that
 * pick the meme or the normal table by a boolean flag.
 */
package com.gallevio.baselib.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallevio.baselib.R;
import com.gallevio.baselib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkManagerTest {
    @Test
    public void statsCodeFollowsTheStoredIdAndTheCustomText() {
        // Pairs of stored watermark id and expected code: id 5 gives 6, 1000 gives 5, 3 gives 3
        // and 999 gives 1.
        int[][] idToCode = {{5, 6}, {1000, 5}, {3, 3}, {999, 1}};
        for (int[] pair : idToCode) {
            AppConfig.putInt("watermark_id", pair[0]);
            assertEquals(pair[1], WatermarkManager.getWatermarkCode(false));
        }
        AppConfig.putInt("watermark_id", 2000);
        AppConfig.putInt("meme_watermark_id", 2001);
        // Whitespace-only text counts as no custom text: with ids 2000 and 2001 the code is 9, or
        // 10 with the meme flag, while the real text Hi below gives 7 and 8.
        AppConfig.putString("customize_watermark", "  ");
        assertEquals(9, WatermarkManager.getWatermarkCode(false));
        assertEquals(10, WatermarkManager.getWatermarkCode(true));
        AppConfig.putString("customize_watermark", "Hi");
        assertEquals(7, WatermarkManager.getWatermarkCode(false));
        assertEquals(8, WatermarkManager.getWatermarkCode(true));
    }

    @Test
    public void turnedOffEveryIdBecomesNoneAndNothingIsEnabled() {
        AppConfig.putBoolean("watermark_enable", true);
        AppConfig.putInt("watermark_id", 3);
        AppConfig.putInt("meme_watermark_id", 1000);
        WatermarkManager.resetWatermarkIds();
        assertEquals(3, AppConfig.getInstance().getWatermarkId());
        assertEquals(1000, AppConfig.getInstance().getMemeWatermarkId());
        // While enabled, the reset keeps both stored ids, and the enabled watermark reports id 1
        // rather than the stored 3.
        assertEquals(1, WatermarkManager.getEnabledWatermark().getWatermarkId());

        AppConfig.putBoolean("watermark_enable", false);
        // Turned off, the reset writes 999 to both ids and no watermark is enabled.
        WatermarkManager.resetWatermarkIds();
        assertEquals(999, AppConfig.getInstance().getWatermarkId());
        assertEquals(999, AppConfig.getInstance().getMemeWatermarkId());
        assertNull(WatermarkManager.getEnabledWatermark());
    }

    @Test
    public void memeLookupsUseTheMemeTable() {
        WatermarkItem meme = WatermarkManager.getWatermarkById(1000, true);
        assertEquals(R.drawable.ic_thumbnail_watermark_meme_2, meme.getIconRes());
        assertEquals(R.drawable.img_pg_watermark_meme, meme.getImageRes());
        // The same id 2001 yields a different ratio for each value of the meme flag, compared with
        // zero tolerance, and id 1000 is found only with the meme flag.
        assertEquals(0.28599998f, WatermarkManager.getWatermarkById(2001, true).getRatio(), 0);
        assertEquals(0.26f, WatermarkManager.getWatermarkById(2001, false).getRatio(), 0);
        assertNull(WatermarkManager.getWatermarkById(1000, false));
    }
}
