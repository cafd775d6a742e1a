/*
 * Layout constants item and main, in a class that cannot be instantiated.
 */
package com.alterel.base.crash;

public final class R$layout {
    public static final int item = 2131427612;
    public static final int main = 2131427628;

    private R$layout() {}
}
