package com.alterel.base.crash.util.debug;

import android.os.Handler;
import android.os.Looper;

/**
 * Watchdog on the main looper: it posts a tick there and waits. A tick that has not run after
 * TIMEOUT_MS is an ANR, told once to the listener with the main thread's stack; the next tick that
 * runs ends it.
 */
public final class CrashAnrMonitor implements Runnable {
    private static final long TIMEOUT_MS = 5000;

    private static CrashAnrMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AnrListener listener;
    private volatile int ticks;
    private Thread thread;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticks++;
        }
    };

    private CrashAnrMonitor() {
    }

    public static synchronized CrashAnrMonitor getInstance() {
        if (instance == null) {
            instance = new CrashAnrMonitor();
        }
        return instance;
    }

    /**
     * Starts the watchdog thread on the first call.
     */
    public synchronized void setAnrListener(AnrListener anrListener) {
        listener = anrListener;
        if (thread == null) {
            thread = new Thread(this, "CrashAnrMonitor");
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void run() {
        boolean reported = false;
        while (true) {
            int before = ticks;
            mainHandler.post(tick);
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (ticks != before) {
                reported = false;
            } else if (!reported) {
                reported = true;
                AnrListener l = listener;
                if (l != null) {
                    l.onAnr(mainThreadState(), System.currentTimeMillis());
                }
            }
        }
    }

    private String mainThreadState() {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder text = new StringBuilder("ANR: main thread blocked for over ")
                .append(TIMEOUT_MS).append(" ms\n").append(main).append('\n');
        for (StackTraceElement e : main.getStackTrace()) {
            text.append("\tat ").append(e).append('\n');
        }
        return text.toString();
    }
}
