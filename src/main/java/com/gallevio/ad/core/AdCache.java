package com.gallevio.ad.core;

import android.os.SystemClock;

import com.cmcm.b.a.a_2;

import java.util.ArrayDeque;

/**
 * Native ads waiting to be shown, oldest first. An ad older than an hour is dropped; loading is
 * asked for only while fewer than two ads wait.
 */
public final class AdCache {
    static final int CAPACITY = 2;
    static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    private final ArrayDeque<Object[]> ads = new ArrayDeque<>();

    public synchronized boolean shouldLoad() {
        dropExpired();
        return ads.size() < CAPACITY;
    }

    public synchronized void put(a_2 ad) {
        ads.addLast(new Object[]{ad, SystemClock.elapsedRealtime()});
    }

    public synchronized a_2 takeAd() {
        dropExpired();
        Object[] entry = ads.pollFirst();
        return entry == null ? null : (a_2) entry[0];
    }

    public synchronized boolean hasAd() {
        dropExpired();
        return !ads.isEmpty();
    }

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        while (!ads.isEmpty() && now - (Long) ads.peekFirst()[1] >= EXPIRY_MILLIS) {
            ads.pollFirst();
        }
    }
}
