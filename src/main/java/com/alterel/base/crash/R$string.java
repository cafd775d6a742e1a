package com.alterel.base.crash;

/**
 * One string constant, crash_app_name, in a class that cannot be instantiated.
 */
public final class R$string {
    public static final int crash_app_name = 2131689953;

    private R$string() {}
}
