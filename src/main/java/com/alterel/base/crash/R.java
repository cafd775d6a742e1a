package com.alterel.base.crash;

public final class R {
    private R() {}
}
