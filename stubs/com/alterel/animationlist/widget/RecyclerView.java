package com.alterel.animationlist.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Stand-in for the app's private copy of the support library's RecyclerView, which no registry
 * serves: only the members ViewFlinger uses. The layout manager does the scrolling; this view holds
 * the parts a scroll frame touches.
 */
public class RecyclerView extends ViewGroup {

    /**
     * Quintic ease-out: fast at first, slowing to a stop.
     */
    static final Interpolator sQuinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    LayoutManager mLayout;
    Adapter mAdapter;
    OnScrollListener mScrollListener;
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    final ChildHelper mChildHelper = new ChildHelper();
    boolean mRunningLayoutOrScroll;
    int mScrollState;
    private int mEatRequestLayout;
    private boolean mLayoutRequestEaten;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * The stand-in queues no adapter updates, so there are none to apply.
     */
    void consumePendingUpdateOperations() {
    }

    /**
     * Holds back layout requests until the matching resumeRequestLayout.
     */
    void eatRequestLayout() {
        mEatRequestLayout++;
    }

    /**
     * Ends one eatRequestLayout; a request held back meanwhile is passed on only when asked.
     */
    void resumeRequestLayout(boolean performLayout) {
        if (--mEatRequestLayout == 0) {
            if (performLayout && mLayoutRequestEaten) {
                super.requestLayout();
            }
            mLayoutRequestEaten = false;
        }
    }

    @Override
    public void requestLayout() {
        if (mEatRequestLayout > 0) {
            mLayoutRequestEaten = true;
        } else {
            super.requestLayout();
        }
    }

    /**
     * The stand-in runs no item animations, so no holder is ever shadowed.
     */
    boolean supportsChangeAnimations() {
        return false;
    }

    ViewHolder getChildViewHolder(View child) {
        return child.getTag() instanceof ViewHolder ? (ViewHolder) child.getTag() : null;
    }

    void setScrollState(int state) {
        mScrollState = state;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    /**
     * Children are placed by the layout manager as it scrolls.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class LayoutManager {
        SmoothScroller mSmoothScroller;

        /**
         * Returns the distance actually scrolled; less than dx at an edge.
         */
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }
    }

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public static class Recycler {
    }

    public class State {
        public int getItemCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }
    }

    class ChildHelper {
        int getChildCount() {
            return RecyclerView.this.getChildCount();
        }

        View getChildAt(int index) {
            return RecyclerView.this.getChildAt(index);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        ViewHolder mShadowingHolder;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class SmoothScroller {
        private int mTargetPosition = -1;
        boolean mRunning;
        boolean mPendingInitialRun;

        public boolean isPendingInitialRun() {
            return mPendingInitialRun;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public void stop() {
            mRunning = false;
        }

        public int getTargetPosition() {
            return mTargetPosition;
        }

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        /**
         * Called each frame with the distance scrolled; the first call ends the initial run.
         */
        void onAnimation(int dx, int dy) {
            mPendingInitialRun = false;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
