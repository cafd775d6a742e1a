/*
 * Holds the shared TenorManager, built when this class first loads.
 */
package com.gallevio.baselib.tenor;

final class TenorManagerHolder {
    static final TenorManager instance = new TenorManager();
}
