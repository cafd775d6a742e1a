/*
 * Measures uptime elapsed since start and turns it into a percentage of the PremiumIntervals
 * refresh interval. It reports the elapsed time to a listener on every update and signals
 * completion once when the percentage first passes 100. Callers must call update repeatedly; start
 * only records the time and invalidates the registered views. isComplete and getRemaining use a
 * fixed 3000 ms rather than the refresh interval.
 */
package com.gallevio.imagelib.camera;

import android.os.SystemClock;
import android.view.View;

import com.gallevio.baselib.app.PremiumIntervals;

import java.util.ArrayList;

public class TimedProgress {
    /**
     * Starts paused, so updates before start compute progress but never complete.
     */
    private boolean paused = true;

    private long startTime;
    private long elapsedMillis = 0;

    private float progress;

    ArrayList<View> views = new ArrayList<>();

    private static final String TAG = "d";
    private TimedProgressListener listener;

    TimedProgress() {

    }

    public final void addView(View view) {
        views.add(view);
    }

    /**
     * Start timer. Views will be updated after.
     */
    public final void start() {
        paused = false;
        // Progress reads 100 until the first update replaces it.
        progress = 100.0f;
        startTime = SystemClock.uptimeMillis();
        for (View view : views) {
            // postInvalidate may be called from a non-UI thread.
            view.postInvalidate();
        }
    }

    /**
     * Pause.
     */
    public final void pause() {
        this.paused = true;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final long getStartTime() {
        return startTime;
    }

    /**
     * Synchronized with update so the new start time is not swapped in mid-calculation.
     */
    public final void resetStart(long startTime) {
        synchronized (this) {
            this.startTime = startTime;
        }
    }

    public final float getProgress() {
        return this.progress;
    }

    public final void update() {
        synchronized (this) {
            elapsedMillis = SystemClock.uptimeMillis() - startTime;
            if (listener != null) {
                listener.onProgress(elapsedMillis);
            }

            // Percent of the refresh interval, for example 1500 ms of 3000 gives 50. The first update
            // past 100 completes once, then pauses.
            this.progress = elapsedMillis * 100.0f / PremiumIntervals.getInstance().getRefreshIntervalMillis();
            if (!paused && Float.compare(progress, 100.0f) > 0) {
                if (listener != null) {
                    listener.onComplete();
                }

                this.paused = true;
            }
        }
    }

    public final void setListener(TimedProgressListener listener) {
        this.listener = listener;
    }

    public final boolean isComplete() {
        // Uses a fixed 3000 ms regardless of the refresh interval: 3200 ms elapsed gives true here
        // and -200 from getRemaining.
        return elapsedMillis > 3000;
    }

    public final long getRemaining() {
        return 3000 - elapsedMillis;
    }

    public final void reset() {
        // Resets only progress; elapsed time and start time are kept.
        progress = 100.0f;
    }
}
