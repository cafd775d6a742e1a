/*
 * Typed facade over GlobalPref: the static get and put helpers forward to the GlobalPref
 * singleton, and the instance methods, reached through getInstance, build keys and supply
 * defaults. Keys are plain concatenations, e.g. setWowTabMaxId(3, 7) stores 7 under
 * "wow_tab_click_max_id_3", while show_new_label takes its suffix with no separator. Values
 * missing or unparsable in the store come back as the given default.
 */
package com.gallevio.baselib.config;

public final class AppConfig {
    
    // Used by AppConfigHolder.
    AppConfig(final byte b) {
        this();
    }
    
    public static AppConfig getInstance() {
        return AppConfigHolder.instance;
    }
    
    private AppConfig() {
    }
    
    public final void putCameraSetting(final String s, final int i) {
        // Stored under "camera_" plus the setting name, e.g. "camera_flash".
        putInt("camera_" + s, i);
    }
    
    public final int getWatermarkId() {
        return getInt("watermark_id", 2000);
    }
    
    public final int getMemeWatermarkId() {
        return getInt("meme_watermark_id", 2001);
    }
    
    public final int getVideoGridResolution() {
        return getInt("save_resolution_video_grid", 720);
    }
    
    public final int getWowTabMaxId(final int i) {
        // -1 means no id has been stored for that tab.
        return getInt("wow_tab_click_max_id_" + i, -1);
    }
    
    public final void setWowTabMaxId(final int i, final int i2) {
        putInt("wow_tab_click_max_id_" + i, i2);
    }
    
    public final int getShowNewLabel(final String str) {
        return getInt("show_new_label" + str, 0);
    }
    
    public final void setShowNewLabel(final String str, final int i) {
        putInt("show_new_label" + str, i);
    }
    
    public final boolean isNotGoDevice() {
        // True unless "is_go_device" is stored as "true" in any case, since parseBoolean reads
        // every other string as false.
        return !getBoolean("is_go_device", false);
    }
    
    public final String getCustomizeWatermark() {
        // getStringOrNull returns a stored empty string as is; "No Edit" comes back only when the
        // value is null.
        return GlobalPref.getInstance().getStringOrNull("customize_watermark", "No Edit");
    }
    
    public static long getLong(final String s, final long n) {
        return GlobalPref.getInstance().getLong(s, n);
    }
    
    public static boolean getBoolean(final String s, final boolean b) {
        return GlobalPref.getInstance().getBoolean(s, b);
    }
    
    public static int getInt(final String s, final int n) {
        return GlobalPref.getInstance().getInt(s, n);
    }
    
    public static String getString(final String s, final String s2) {
        return GlobalPref.getInstance().getString(s, s2);
    }
    
    public static void putBoolean(final String s, final boolean b) {
        GlobalPref.getInstance().putBoolean(s, b);
    }
    
    public static void putLong(final String s, final long n) {
        GlobalPref.getInstance().putLong(s, n);
    }
    
    public static void putInt(final String s, final int n) {
        GlobalPref.getInstance().putInt(s, n);
    }
    
    public static void putString(final String s, final String s2) {
        GlobalPref.getInstance().putString(s, s2);
    }
}
