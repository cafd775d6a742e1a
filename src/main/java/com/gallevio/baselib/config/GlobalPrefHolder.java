/*
 * Holds the single GlobalPref, created when this class first initializes.
 */
package com.gallevio.baselib.config;

final class GlobalPrefHolder
{
    public static final GlobalPref instance;
    
    static {
        instance = new GlobalPref();
    }
}
