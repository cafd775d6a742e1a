/*
 * Lazily created, synchronized singleton holding a channel byte set to 6 and an empty extra
 * string.
 */
package com.gallevio.baselib.stats;

public final class InfocConfig {

	public static synchronized InfocConfig getInstance() {
		if(instance == null) {
			instance = new InfocConfig();
		}
		return instance;
	}

    private static InfocConfig instance;
	private byte channel;
	private String extra;
	public InfocConfig() {
		channel = 6;
		extra = "";
	}
}
