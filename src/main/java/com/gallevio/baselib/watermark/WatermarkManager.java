/*
 * Builds WatermarkItem lists from two fixed tables: a general one, and a shorter one used when
 * isMemeLimit is true. It also keeps the watermark ids stored in AppConfig consistent with the
 * watermark_enable setting. getWatermarkCode maps the selected id to a small code, and for custom
 * ids it also looks at the stored custom text. Ids of 2000 and above count as custom, and 999 is
 * the row with no watermark image.
 */
package com.gallevio.baselib.watermark;

import android.text.TextUtils;

import com.gallevio.baselib.R;
import com.gallevio.baselib.config.AppConfig;

import java.util.ArrayList;

public final class WatermarkManager {
	
	/**
	 * Must stay declared above the tables: static initializers run in textual order, so the None
	 * rows would read 0 if this came after them.
	 */
	private static int noneImage = -1;
	private static boolean watermarkEnabled = false;
	
	/**
	 * Each row is {id, icon, image, ratio}. Readers cast the columns to Integer, Integer, Integer
	 * and Float, so a row with any other types throws ClassCastException. Row order is the order
	 * of the list shown to callers.
	 */
	private static final Object[][] watermarkTable = new Object[][] {
		{999, R.drawable.ic_remove, noneImage, 0.f},		//None
		{Integer.valueOf(2000), R.drawable.ic_thumbnail_watermark_customized, R.drawable.img_pg_watermark_customized, 0.2f},	//Custom
		{2001, R.drawable.ic_thumbnail_watermark_meme, R.drawable.ic_thumbnail_watermark_meme, 0.26f},		//meme
		{1, R.drawable.ic_thumbnail_watermark_1, R.drawable.img_pg_watermark_1, 0.12f},
		{Integer.valueOf(5), R.drawable.ic_thumbnail_watermark_5, R.drawable.img_pg_watermark_5, 0.12f},
		{Integer.valueOf(4), R.drawable.ic_thumbnail_watermark_4, R.drawable.img_pg_watermark_4, 0.2f},
		{Integer.valueOf(3), R.drawable.ic_thumbnail_watermark_3, R.drawable.img_pg_watermark_3, 0.12f},
		{2, R.drawable.ic_thumbnail_watermark_2, R.drawable.img_pg_watermark_2, 0.26f}
	};
	
	private static final Object[][] memeWatermarkTable = new Object[][] {
		{999, R.drawable.ic_remove, noneImage, 0.f},		//None
		{2001, R.drawable.ic_thumbnail_watermark_meme, R.drawable.ic_thumbnail_watermark_meme, 0.28599998f},	//meme
		{1000, R.drawable.ic_thumbnail_watermark_meme_2, R.drawable.img_pg_watermark_meme, 0.182f},	//meme
	};
	
	
	public static float defaultRatio = .04f;
	
	/**
	 * Returns a new object each call, with the same values as the 1000 row of the meme table.
	 */
	public static WatermarkItem getDefaultMemeWatermark() {
		return new WatermarkItem(1000, R.drawable.ic_thumbnail_watermark_meme_2, R.drawable.img_pg_watermark_meme, 0.182f);
	}
	
	public static ArrayList<WatermarkItem> getWatermarkList(boolean isMemeLimit) {
		// Each call builds a fresh list of fresh items, so the edit and cached values a caller
		// sets on them are not shared.
		Object[][] watermarkArray = isMemeLimit? memeWatermarkTable : watermarkTable;
		ArrayList<WatermarkItem> result = new ArrayList<WatermarkItem>();
		for (int i = 0; i < watermarkArray.length; i++) {
			int id = ((Integer)watermarkArray[i][0]).intValue();
			int iconRes = ((Integer)watermarkArray[i][1]).intValue();
			int imageRes = ((Integer)watermarkArray[i][2]).intValue();
			float ratio = ((Float)watermarkArray[i][3]).floatValue();
			result.add(new WatermarkItem(id, iconRes, imageRes, ratio));
		}
		return result;
	}
	
	public static WatermarkItem getEnabledWatermark() {
		// The enable setting defaults to true; when it is on, row 1 of the general table is
		// returned, otherwise null.
		if (AppConfig.getInstance().getBoolean("watermark_enable", true)) {
			return getWatermarkById(1, false);
		}
		return null;		
	}
	
	/**
	 * Looks up the table getWatermarkList would use; returns null when no row has the id.
	 */
	public static WatermarkItem getWatermarkById(int id, boolean isMemeLimit) {
		Object[][] watermarkArray = isMemeLimit? memeWatermarkTable : watermarkTable;
		for (int i = 0; i < watermarkArray.length; i++) {
			// The first row whose id matches wins.
			if (((Integer)watermarkArray[i][0]).intValue() != id) continue;
			int iconRes = ((Integer)watermarkArray[i][1]).intValue();
			int imageRes = ((Integer)watermarkArray[i][2]).intValue();
			float ratio = ((Float)watermarkArray[i][3]).floatValue();
			return new WatermarkItem(id, iconRes, imageRes, ratio);
		}
		return null;
	}
	
	/**
	 * When enabled, only the None id 999 is replaced, by 2000 or 2001, and other selections are
	 * kept. When disabled, both stored ids are forced to 999.
	 */
	public static void resetWatermarkIds() {
		boolean shouldShow =AppConfig.getInstance().getBoolean("watermark_enable", true);
		if (shouldShow) {
			if (AppConfig.getInstance().getWatermarkId() == 999) {
				AppConfig.getInstance().putInt("watermark_id", 2000);
			}
			if (AppConfig.getInstance().getMemeWatermarkId() == 999) {
				AppConfig.getInstance().putInt("meme_watermark_id", 2001);
			}
		} else {
			if (AppConfig.getInstance().getWatermarkId() != 999) {
				AppConfig.getInstance().putInt("watermark_id", 999);
			}
			if (AppConfig.getInstance().getMemeWatermarkId() != 999) {
				AppConfig.getInstance().putInt("meme_watermark_id", 999);
			}
		}
	}
	
	public static void setWatermarkEnabled(boolean value) {
		watermarkEnabled = value;
	}
	
	/**
	 * Removes only space characters, so a tab counts as content; null would throw from replace,
	 * but getWatermarkCode checks for empty text first.
	 */
	public static boolean isNotBlank(String param) {
		param = param.replace(" ", "");
		
		return (param.length() > 0);
		
	}
	
	/**
	 * Worked mappings: 5 gives 6 and 1000 gives 5. 2000 with unedited text gives 9, 2001 with text
	 * "Hi" gives 8, and 2500 gives 9 either way. 999 is not custom and above 4, so it gives 1. 1
	 * to 4 and anything 0 or below are returned unchanged.
	 */
	public static int getWatermarkCode(boolean isMemeLimit) {
		int watermarkId = isMemeLimit ? AppConfig.getInstance().getMemeWatermarkId() : AppConfig.getInstance().getWatermarkId();
		if (watermarkId == 5)
			return 6;
		if (watermarkId == 1000) // 迷因
			return 5;
		
			if (isCustomWatermarkId(watermarkId)) {
				String value = AppConfig.getInstance().getCustomizeWatermark();
				// Empty text, spaces only, or "No Edit" all count as not yet edited.
				if (TextUtils.isEmpty(value) || !isNotBlank(value) || "No Edit".equals(value)) {
					if (watermarkId == 2000) 
						return 9;
					if (watermarkId == 2001) 
						return 10;
					return 9;
				}
				if (watermarkId == 2000) 
					return 7;
				if (watermarkId == 2001) 
					return 8;
				return 9;
			} else {
				if (watermarkId > 4) 
					return 1;
			}
		return watermarkId;
	}
	
	/**
	 * Every id from 2000 up counts as custom, including the meme id 2001.
	 */
	public static boolean isCustomWatermarkId(int id) {
		return id >= 2000;
	}

}
