/*
 * Drives fling and smooth-scroll animation for the RecyclerView by posting itself as an
 * animation-frame callback. fling and startSmoothScroll reset the last position to 0, start the
 * OverScroller from (0, 0) and call scheduleRun. Each run advances the scroller, turns the change
 * since the previous frame into dx and dy, and asks the layout manager to scroll by them. The
 * consumed amounts then go to the smooth scroller and the scroll listener. It reposts itself while
 * the scroller is unfinished and the layout consumed the whole step; otherwise it sets scroll
 * state 0. inRun and pendingRun keep a scheduleRun made during run from posting twice.
 */
package com.alterel.animationlist.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Flinging support for RecyclerView
 */
final class ViewFlinger implements Runnable
{
    /**
     * Replaced by a new instance in startSmoothScroll when a different interpolator is passed.
     */
    private OverScroller scroller;
    final RecyclerView recyclerView;
    /**
     * Scroller position read on the previous frame; both are reset to 0 when a scroll starts
     * because the scroller is always started at (0, 0).
     */
    private int lastFlingY;
    private int lastFlingX;
    /**
     * True only while run executes; scheduleRun checks it so a call from inside run sets
     * pendingRun instead of posting immediately.
     */
    private boolean inRun;
    private boolean pendingRun;
    /**
     * Starts as the same quintic interpolator the first scroller is built with, so
     * startSmoothScroll with that interpolator keeps the existing scroller.
     */
    private Interpolator interpolator;

    public ViewFlinger(RecyclerView recyclerview)
    {
        interpolator = RecyclerView.sQuinticInterpolator;
        inRun = false;
        pendingRun = false;
        recyclerView = recyclerview;
        scroller = new OverScroller(recyclerview.getContext(), RecyclerView.sQuinticInterpolator);
    }

    @Override
    public final void run()
    {
        pendingRun = false;
        inRun = true;
        recyclerView.consumePendingUpdateOperations();
        OverScroller overscroller = scroller;
        // May be null; it is checked both inside the step and after it, where a pending initial
        // run gets onAnimation(0, 0).
        RecyclerView.SmoothScroller smoothscroller = recyclerView.mLayout.mSmoothScroller;
        // computeScrollOffset returns false once the animation has ended, and then no scrolling
        // happens this frame.
        if (overscroller.computeScrollOffset())
        {
        	int new_x = overscroller.getCurrX();
        	int new_y = overscroller.getCurrY();
        	int previous_x = lastFlingX;
        	int previous_y = lastFlingY;
            // Deltas are the scroller's movement since the last frame, e.g. currY 120 after
            // lastFlingY 80 gives dy 40.
            int dx = new_x - previous_x;
            int dy = new_y - previous_y;

            int consumedX = 0;
            int consumedY = 0;
            int unconsumedX = 0;
            int unconsumedY = 0;
            // Stored before scrolling so the next frame measures from this position however much
            // the layout consumes.
            lastFlingX = new_x;
            lastFlingY = new_y;
            boolean scroll_tobe_done = true;

            // With no adapter nothing is consumed, so any nonzero delta ends the scroll further
            // down.
            if (recyclerView.mAdapter != null)
            {
                // Paired with resumeRequestLayout(false) at the end of this block;
                // mRunningLayoutOrScroll is true only between the two calls.
                recyclerView.eatRequestLayout();
                recyclerView.mRunningLayoutOrScroll = true;
                if (dx != 0)
                {
                    consumedX = recyclerView.mLayout.scrollHorizontallyBy(dx, recyclerView.mRecycler, recyclerView.mState);
                    unconsumedX = dx - consumedX;
                }
                if (dy != 0)
                {
                    consumedY = recyclerView.mLayout.scrollVerticallyBy(dy, recyclerView.mRecycler, recyclerView.mState);
                    // Continuing the example, dy 40 with 30 consumed leaves unconsumedY 10.
                    unconsumedY = dy - consumedY;
                }
                // Moves each child's shadowing holder view to the child's left and top, keeping
                // the shadow's own width and height, so it follows the scroll.
                if (recyclerView.supportsChangeAnimations())
                {
                    int k = recyclerView.mChildHelper.getChildCount();
                    for (int l = 0; l < k; l++)
                    {
                        View view = recyclerView.mChildHelper.getChildAt(l);
                        RecyclerView.ViewHolder viewholder = recyclerView.getChildViewHolder(view);
                        if (viewholder == null || viewholder.mShadowingHolder == null)
                            continue;
                        View view1 = null;
                        if(viewholder.mShadowingHolder!=null) {
                        	view1 = viewholder.mShadowingHolder.itemView;
                        }
                        if (view1 != null)
                        {
                            int i1 = view.getLeft();
                            int j1 = view.getTop();
                            if (i1 != view1.getLeft() || j1 != view1.getTop())
                                view1.layout(i1, j1, view1.getWidth() + i1, j1 + view1.getHeight());
                        }
                    }

                }
                if (smoothscroller != null && !smoothscroller.isPendingInitialRun())
                    if (smoothscroller.isRunning())
                    {
                        // With no items the smooth scroller is stopped; otherwise its target is
                        // clamped to the last item (target 12 with 10 items becomes 9) and it is
                        // given only the consumed distance.
                        int i = recyclerView.mState.getItemCount();
                        if (i == 0)
                            smoothscroller.stop();
                        else
                        {
                            if (smoothscroller.getTargetPosition() >= i)
                                smoothscroller.setTargetPosition(i - 1);
                            smoothscroller.onAnimation(dx - unconsumedX, dy - unconsumedY);
                        }
                    }
                recyclerView.mRunningLayoutOrScroll = false;
                recyclerView.resumeRequestLayout(false);
            }

            // keep running only while the layout consumed the whole step
            if (dx != consumedX || dy != consumedY)
                scroll_tobe_done = false;

            // Velocity is the scroller's current speed signed by the unconsumed direction; the
            // scroller is aborted when each axis has such a velocity, has unconsumed equal to its
            // current position, or has a final position of 0.
            if (unconsumedX != 0 || unconsumedY != 0)
            {
                int n = (int)overscroller.getCurrVelocity();
                int scroller_x_velocity = 0;
                int scroller_y_velocity = 0;

                if (unconsumedX != new_x)
                {
                    if (unconsumedX < 0)
                        scroller_x_velocity = -n;
                    else if (unconsumedX > 0)
                    	scroller_x_velocity = n;
                    else
                    	scroller_x_velocity = 0;
                } else {
                	scroller_x_velocity = 0;
                }
                if (unconsumedY != new_y)
                {
                    if (unconsumedY < 0)
                    	scroller_y_velocity = -n;
                    else if (unconsumedY > 0)
                    	scroller_y_velocity = n;
                    else
                    	scroller_y_velocity = 0;
                } else {
                	scroller_y_velocity = 0;
                }

                if ((scroller_x_velocity != 0 || unconsumedX == new_x || overscroller.getFinalX() == 0)
                        && (scroller_y_velocity != 0 || unconsumedY == new_y || overscroller.getFinalY() == 0))
                {
                	overscroller.abortAnimation();
                }
            }

            // Listeners hear only about movement the layout applied, e.g. onScrolled(recyclerView,
            // 0, 30) for the step above.
            if (consumedX != 0 || consumedY != 0)
            {
                recyclerView.onScrollChanged(0, 0, 0, 0);
                if (recyclerView.mScrollListener != null)
                    recyclerView.mScrollListener.onScrolled(recyclerView, consumedX, consumedY);
            }

            // When awakenScrollBars returns false, invalidate is called so the frame is still
            // redrawn.
            if (!recyclerView.awakenScrollBars())
                recyclerView.invalidate();
            // Posts the next frame only while the scroller is still moving and the last step was
            // fully consumed; otherwise the scroll state is set to 0.
            if (!overscroller.isFinished() && scroll_tobe_done)
            {
                scheduleRun();
            }
            else
            {
            	recyclerView.setScrollState(0);
            }
        }
        // Runs even when the scroller has finished, so a smooth scroller waiting for its first run
        // still gets a zero-distance step.
        if (smoothscroller != null && smoothscroller.isPendingInitialRun())
            smoothscroller.onAnimation(0, 0);
        inRun = false;
        // A scheduleRun from inside this run only set the flag; the post happens here now that
        // inRun is cleared.
        if (pendingRun)
            scheduleRun();
    }

    /**
     * Posts this runnable for the next animation frame through ViewCompat.postOnAnimation, or
     * defers to the end of the current run when called from inside it.
     */
    final void scheduleRun()
    {
        if (inRun)
        {
            pendingRun = true;
            return;
        }
        else
        {
        	ViewCompat.postOnAnimation(recyclerView, this);
        }
        return;
    }

    /**
     * Fling bounds are the full int range (Integer.MIN_VALUE to Integer.MAX_VALUE) on both axes,
     * so the scroller sets no edge; edges show up as unconsumed distance in run.
     */
    public final void fling(int i, int j)
    {
        recyclerView.setScrollState(2);
        lastFlingY = 0;
        lastFlingX = 0;
        scroller.fling(0, 0, i, j, 0x80000000, 0x7fffffff, 0x80000000, 0x7fffffff);
        scheduleRun();
    }

    public final void smoothScrollBy(int i, int j)
    {
        smoothScrollAuto(i, j, 0, 0);
    }

    /**
     * computeScrollDuration is given velocity 0, 0 here, so the duration comes from distance
     * alone.
     */
    private void smoothScrollAuto(int i, int j, int k, int l)
    {
        smoothScrollByDuration(i, j, computeScrollDuration(i, j, 0, 0));
    }

    /**
     * Maps a ratio in [0, 1] through sin((f - 0.5) * 0.4712389167638204), giving roughly -0.23 to
     * 0.23.
     */
    private static float distanceInfluence(float f)
    {
        return (float)Math.sin((float)((double)(f - 0.5F) * 0.4712389167638204D));
    }

    /**
     * Uses the dominant axis, vertical on ties; with velocity 0 the duration is (dominant delta /
     * view size on that axis + 1) * 300 ms, e.g. dy 540 on a 1080 px view gives 450 ms, while dy
     * 10000 gives about 3077 ms and is capped at 2000. With a velocity it is four times the
     * milliseconds to cover half the view size adjusted by distanceInfluence.
     */
    private int computeScrollDuration(int i, int j, int k, int l)
    {
        int absDx = Math.abs(i);
        int absDy = Math.abs(j);
        boolean flag;
        if (absDx > absDy)
            flag = true;
        else
            flag = false;
        int velocity = (int)Math.sqrt(k * k + l * l);
        int delta = (int)Math.sqrt(i * i + j * j);
        int i1;
        if (flag)
            i1 = recyclerView.getWidth();
        else
            i1 = recyclerView.getHeight();
        int halfSize = i1 / 2;
        float f = i1;
        float ratio = Math.min(1.0F, delta * 1.0F / f);
        float f1 = halfSize;
        float distance = f1 + distanceInfluence(ratio) * f1;
        if (velocity > 0)
            i1 = 4 * Math.round(1000F * Math.abs(distance / velocity));
        else
            i1 = (int)(((flag ? absDx : absDy) / f + 1.0F) * 300F);
        return Math.min(i1, 2000);
    }

    public final void smoothScrollByDuration(int i, int j, int k)
    {
        startSmoothScroll(i, j, k, RecyclerView.sQuinticInterpolator);
    }

    /**
     * Replaces the scroller only when interpolator1 is a different object from the current one;
     * the scroll then runs from (0, 0) by (i, j) over k milliseconds.
     */
    public final void startSmoothScroll(int i, int j, int k, Interpolator interpolator1)
    {
        if (interpolator != interpolator1)
        {
            interpolator = interpolator1;
            scroller = new OverScroller(recyclerView.getContext(), interpolator1);
        }
        recyclerView.setScrollState(2);
        lastFlingY = 0;
        lastFlingX = 0;
        scroller.startScroll(0, 0, i, j, k);
        scheduleRun();
    }

    /**
     * Removes any posted frame and aborts the scroller; the scroll state is left as it is.
     */
    public final void stop()
    {
        recyclerView.removeCallbacks(this);
        scroller.abortAnimation();
    }

}
