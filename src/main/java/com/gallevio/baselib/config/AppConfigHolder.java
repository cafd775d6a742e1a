/*
 * Holds the single AppConfig, created when this class first initializes.
 */
package com.gallevio.baselib.config;

final class AppConfigHolder
{
    static final AppConfig instance;
    
    static {
        instance = new AppConfig((byte) 0);
    }
}
