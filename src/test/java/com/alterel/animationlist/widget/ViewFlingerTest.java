/*
 * Tests ViewFlinger by driving it by hand against a RecyclerView whose layout manager lets the
 * content move only between 0 and 400 px. setUp wires three pieces: a 20-item adapter, a layout
 * manager that updates offset, and a scroll listener that sums the reported dy into reported.
 * runFrames then steps the flinger frame by frame on the shadow clock until the list is idle.
 */
package com.alterel.animationlist.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewFlingerTest {
    private RecyclerView list;
    private ViewFlinger flinger;
    /**
     * The list's content can move between 0 and 400 px.
     */
    private int offset;
    private int reported;

    @Before
    public void setUp() {
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.layout(0, 0, 300, 600);
        list.mAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return 20;
            }
        };
        list.mLayout = new RecyclerView.LayoutManager() {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Clamps dy so offset stays within 0..400. At offset 300, a dy of 250 moves only
                // 100. The flinger sees that it reached the edge from the smaller amount returned
                // here.
                int moved = Math.max(-offset, Math.min(dy, 400 - offset));
                offset += moved;
                return moved;
            }
        };
        list.mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                reported += dy;
            }
        };
        flinger = new ViewFlinger(list);
    }

    @Test
    public void smoothScrollMovesTheWholeDistanceFrameByFrame() {
        flinger.smoothScrollBy(0, 250);
        int frames = runFrames();
        assertEquals(250, offset);
        assertEquals(250, reported);
        // More than five frames shows that the 250 px were spread over time, not jumped in one
        // step.
        assertTrue(frames > 5);
        assertEquals(0, list.mScrollState);
    }

    @Test
    public void flingStopsAtTheEdgeTheLayoutReaches() {
        flinger.fling(0, 20000);
        int frames = runFrames();
        // A 20000 px/s fling would go past the end, so the clamp above stops it at exactly 400,
        // and the listener's total matches.
        assertEquals(400, offset);
        assertEquals(400, reported);
        assertTrue(frames < 100);
        assertEquals(0, list.mScrollState);
    }

    /**
     * Runs animation frames 16 ms apart until the flinger goes idle.
     */
    private int runFrames() {
        int frames = 0;
        // The 1000-frame cap keeps a flinger that never goes idle from hanging the test; the
        // assertions then fail instead.
        while (list.mScrollState != 0 && frames < 1000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            flinger.run();
            frames++;
        }
        return frames;
    }
}
