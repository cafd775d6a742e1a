/*
 * Integer constants for the ids bt_item, bt_send, des and title, in a class that cannot be
 * instantiated.
 */
package com.alterel.base.crash;

public final class R$id {
    public static final int bt_item = 2131296396;
    public static final int bt_send = 2131296397;
    public static final int des = 2131296612;
    public static final int title = 2131297691;

    private R$id() {}
}
