/*
 * Holds one watermark row: an id, a thumbnail icon resource, an image resource and a ratio, plus
 * two int values that start at -1 and are set by callers. WatermarkManager builds these from its
 * tables.
 */
package com.gallevio.baselib.watermark;

public final class WatermarkItem {
	private int watermarkId;
	private int iconRes;		// 界面icon的R.drawable.xxx
	private int imageRes;		// 水印R.drawable.xxx
	/**
	 * Stored exactly as given; the tables use values from 0 to about 0.286.
	 */
	private float ratio = 1.f;
	private int editValue = -1;
	private int cachedValue = -1;
	
	public WatermarkItem(int id, int icon, int res, float ratio) {
		this.watermarkId = id;
		this.iconRes = icon;
		this.imageRes = res;
		this.ratio = ratio;
	}
	
	public final int getWatermarkId() {return watermarkId;}
	
	public final int getIconRes() {return iconRes;}
	
	public final int getImageRes() {return imageRes;}
	
	public final float getRatio() {return ratio;}

	public final int getEditValue() {return editValue;}

	public final void setEditValue(int value) {this.editValue = value;}
	
	public final int getCachedValue() {return cachedValue;}
	
	public final void setCachedValue(int value) {this.cachedValue = value;}
	

}
