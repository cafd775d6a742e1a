/*
 * Checks the self-timer and the two recording timers without a camera. SelfTimerController reads
 * its mode from the camera settings when it is built, cycles modes and counts down on the main
 * looper. TimedProgress and CameraProgressBar measure elapsed time against the thirty-second
 * unpaid limit. The main looper and SystemClock are moved forward by hand, so every tick and
 * completion the tests see comes from that simulated clock, and callbacks are recorded as strings
 * or counters and compared in order.
 */
package com.gallevio.imagelib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.gallevio.baselib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the camera screen's timer and recording rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    /**
     * Records each timer callback as a short string in arrival order, so a whole countdown can be
     * compared as one list.
     */
    static final class TimerEvents implements SelfTimerCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onStarted(long remaining) {
            events.add("start " + remaining);
        }

        @Override
        public void onTick(long remaining) {
            events.add("tick " + remaining);
        }

        @Override
        public void onFinished() {
            events.add("finish");
        }

        @Override
        public void onCancelled() {
            events.add("cancel");
        }
    }

    @Test
    public void timerModesCycleAndCountDownOncePerSecond() {
        TimerEvents events = new TimerEvents();
        AppConfig.getInstance().putCameraSetting("shutter_timer_state", SelfTimerMode.SELF_TIMER_DISABLED.getIndex());
        // Built after the setting is written as disabled: hasTimer is false, and start leaves the
        // timer idle.
        SelfTimerController off = new SelfTimerController(RuntimeEnvironment.getApplication(), events);
        assertFalse(off.hasTimer());
        off.start();
        assertFalse(off.isRunning());
        // From disabled, nextMode steps to 3 s, then 10 s, then back to disabled.
        assertEquals(SelfTimerMode.SELF_TIMER_3_SECS, off.nextMode());
        assertEquals(SelfTimerMode.SELF_TIMER_10_SECS, off.nextMode());
        assertEquals(SelfTimerMode.SELF_TIMER_DISABLED, off.nextMode());

        // The screen keeps the chosen mode under the key the timer reads at its start.
        AppConfig.getInstance().putCameraSetting("shutter_timer_state", SelfTimerMode.SELF_TIMER_3_SECS.getIndex());
        SelfTimerController timer = new SelfTimerController(RuntimeEnvironment.getApplication(), events);
        assertEquals(SelfTimerMode.SELF_TIMER_3_SECS, timer.getMode());
        // start reports 3000 and an immediate tick of 3000, then one tick a second. After 2 s the
        // timer is still running; the third second brings the tick of 0 and finish.
        timer.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(timer.isRunning());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(timer.isRunning());
        assertEquals("[start 3000, tick 3000, tick 2000, tick 1000, tick 0, finish]", events.events.toString());

        // Stopping a running countdown cancels it and no tick follows.
        events.events.clear();
        // After one second the ticks of 3000 and 2000 are out. stop then gives cancel, and five
        // more seconds add nothing.
        timer.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        timer.stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[start 3000, tick 3000, tick 2000, cancel]", events.events.toString());
    }

    @Test
    public void unpaidRecordingStopsOnceAtThirtySeconds() {
        List<Long> progress = new ArrayList<>();
        int[] completions = {0};
        // TimedProgress reads SystemClock, which the test moves forward by setting the time
        // directly.
        TimedProgress timed = new TimedProgress();
        timed.setListener(new TimedProgressListener() {
            @Override
            public void onProgress(long millis) {
                progress.add(millis);
            }

            @Override
            public void onComplete() {
                completions[0]++;
            }
        });
        timed.start();
        // At 29 s the time is below the limit, so there is no completion and no pause.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 29_000);
        timed.update();
        assertFalse(timed.isPaused());
        assertEquals(0, completions[0]);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2_000);
        // At 31 s the first update completes and pauses; the second update adds no second
        // completion. The last progress reported is 31000, the elapsed time itself rather than a
        // value cut at 30000.
        timed.update();
        timed.update();
        assertEquals(1, completions[0]);
        assertTrue(timed.isPaused());
        assertEquals(31_000L, (long) progress.get(progress.size() - 1));
    }

    @Test
    public void recordBarFillsInThirtySecondsAndTellsItsListener() {
        // A bar driven only by draw calls, whose record length is read in whole seconds.
        CameraProgressBar bar = new CameraProgressBar(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        int[] finished = {0};
        bar.setOnRecordListener(() -> finished[0]++);
        // Laid out by hand at 300 x 6 because it sits in no window.
        bar.layout(0, 0, 300, 6);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 6, Bitmap.Config.ARGB_8888));
        bar.start();
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 15_000);
        bar.draw(canvas);
        assertEquals(15, bar.getRecordLength());
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 15_000);
        // At 30 s the listener fires once, and a second draw at the same time does not fire it
        // again.
        bar.draw(canvas);
        bar.draw(canvas);
        assertEquals(30, bar.getRecordLength());
        assertEquals(1, finished[0]);
    }
}
