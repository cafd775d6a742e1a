/*
 * Lays out full-size content children plus drawers that slide in from the top and bottom edges.
 * Each drawer's LayoutParams holds its gravity and its visible fraction (onScreen), and onLayout
 * turns that fraction into a position. Two ViewDragHelpers, one per edge, both receive every touch
 * event and settle frame by frame in computeScroll. setDrawerViewOffset records a new fraction and
 * reports the slide. Once dragging and settling stop, updateDrawerState hides or restores the
 * content for accessibility and reports changes to the DrawerListener.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds content views and up to two drawers, children whose layout_gravity is top or bottom. A drawer
 * is pulled in from its edge and pushed back (DrawerDragCallback drives one ViewDragHelper per edge);
 * while a drawer is open the content is hidden from accessibility.
 */
public class VerticalDrawerLayout extends ViewGroup {
    private final ViewDragHelper topHelper;
    private final ViewDragHelper bottomHelper;
    private final DrawerDragCallback topCallback;
    private final DrawerDragCallback bottomCallback;
    private DrawerListener listener;
    private int drawerState = ViewDragHelper.STATE_IDLE;

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each callback is created before its helper and handed it afterwards, because
        // ViewDragHelper.create needs the callback. The top helper tracks only the top edge, the
        // bottom one only the bottom edge.
        topCallback = new DrawerDragCallback(this, Gravity.TOP);
        bottomCallback = new DrawerDragCallback(this, Gravity.BOTTOM);
        topHelper = ViewDragHelper.create(this, 1.0f, topCallback);
        topHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
        topCallback.setDragHelper(topHelper);
        bottomHelper = ViewDragHelper.create(this, 1.0f, bottomCallback);
        bottomHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        bottomCallback.setDragHelper(bottomHelper);
        ViewCompat.setAccessibilityDelegate(this, new DrawerAccessibilityDelegate(this));
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    static boolean isDrawerView(View child) {
        // Only the vertical bits of layout_gravity count. A child with top or bottom (say
        // top|start) is a drawer; anything else is content.
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
        return gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
    }

    static float getDrawerViewOffset(View drawer) {
        // The drawer's fraction on screen: onLayout hides it at 0 and shows it fully at 1.
        return ((LayoutParams) drawer.getLayoutParams()).onScreen;
    }

    static boolean includeChildForAccessibility(View child) {
        // Children marked no or no-hide-descendants are left out; auto and yes count.
        int mode = ViewCompat.getImportantForAccessibility(child);
        return mode != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                && mode != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
    }

    int getDrawerViewGravity(View drawer) {
        return ((LayoutParams) drawer.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    boolean checkDrawerGravity(View drawer, int gravity) {
        return getDrawerViewGravity(drawer) == gravity;
    }

    View findDrawerWithGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // If two drawers share an edge, the first in child order is returned.
            if (isDrawerView(child) && checkDrawerGravity(child, gravity)) {
                return child;
            }
        }
        return null;
    }

    View findVisibleDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A partly open drawer counts too; the first in child order with any fraction shown is
            // returned.
            if (isDrawerView(child) && getDrawerViewOffset(child) > 0) {
                return child;
            }
        }
        return null;
    }

    /** The drawer's content description is its title. */
    CharSequence getDrawerTitle(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null ? drawer.getContentDescription() : null;
    }

    /** Drawers here are never locked: 0 is the unlocked mode. */
    int getDrawerLockMode(View drawer) {
        return 0;
    }

    void setDrawerViewOffset(View drawer, float offset) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        // Unchanged fractions are ignored, so the listener hears a slide only when the value
        // moves.
        if (offset != lp.onScreen) {
            lp.onScreen = offset;
            if (listener != null) {
                listener.onDrawerSlide(offset);
            }
        }
    }

    /** Dragging wins over settling; once both helpers are idle the moved drawer is fully open or closed. */
    void updateDrawerState(int activeState, View activeDrawer) {
        // Combines both helpers: dragging if either drags, else the larger code, so settling (2)
        // beats idle (0). The explicit dragging check is needed because dragging (1) is lower than
        // settling.
        int top = topHelper.getViewDragState(), bottom = bottomHelper.getViewDragState();
        int state = top == ViewDragHelper.STATE_DRAGGING || bottom == ViewDragHelper.STATE_DRAGGING
                ? ViewDragHelper.STATE_DRAGGING : Math.max(top, bottom);
        // Once both helpers are idle, a fully open drawer (1) hides every content child from
        // accessibility, and any other fraction restores auto. A fraction of 0 also reports
        // closed.
        if (state == ViewDragHelper.STATE_IDLE && activeDrawer != null) {
            float offset = getDrawerViewOffset(activeDrawer);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!isDrawerView(child)) {
                    ViewCompat.setImportantForAccessibility(child, offset == 1
                            ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
            if (offset == 0 && listener != null) {
                listener.onDrawerClosed();
            }
        }
        // Each change of the combined state is reported once; repeated calls with the same state
        // stay silent.
        if (state != drawerState) {
            drawerState = state;
            if (listener != null) {
                listener.onDrawerStateChanged(state);
            }
        }
    }

    public void closeDrawer(View drawer) {
        // Any gravity other than top is treated as bottom. The target lies fully off its edge: the
        // drawer's own height above the top, or at this layout's height below.
        boolean top = checkDrawerGravity(drawer, Gravity.TOP);
        ((LayoutParams) drawer.getLayoutParams()).isPeeking = false;
        (top ? topHelper : bottomHelper).smoothSlideViewTo(drawer, drawer.getLeft(),
                top ? -drawer.getHeight() : getHeight());
        // The invalidate leads to computeScroll during drawing, which advances the slide.
        invalidate();
    }

    void cancelChildViewTouch() {
        // One synthetic cancel at (0, 0) ends any gesture each child is tracking. The event is
        // recycled only after every child has received it.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(cancel);
        }
        cancel.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only content children get the delegate; drawers are added without it.
        if (!isDrawerView(child)) {
            ViewCompat.setAccessibilityDelegate(child, new DrawerChildAccessibilityDelegate(this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size offered, whatever the spec mode.
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isDrawerView(child)) {
                // Drawers measure by their own layout size within their margins. Content is forced
                // to exactly the available space minus its margins.
                child.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }

    /** A drawer lies off its edge and shows the fraction onScreen of its height. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            int top = lp.topMargin;
            if (isDrawerView(child)) {
                // A top drawer is placed at shown - height, so height 300 at onScreen 0.5 puts its
                // top at -150. A bottom drawer starts shown pixels above this layout's bottom. At
                // fraction 0 the drawer becomes invisible.
                int shown = (int) (height * lp.onScreen);
                top = checkDrawerGravity(child, Gravity.TOP) ? shown - height : b - t - shown;
                child.setVisibility(lp.onScreen > 0 ? VISIBLE : INVISIBLE);
            }
            child.layout(lp.leftMargin, top, lp.leftMargin + width, top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The plain | makes both helpers see every event, so each keeps tracking its own gesture;
        // || would skip the bottom one whenever the top intercepts.
        return topHelper.shouldInterceptTouchEvent(ev) | bottomHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both helpers process every event, and returning true keeps the rest of the gesture
        // coming here.
        topHelper.processTouchEvent(ev);
        bottomHelper.processTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drawer that only peeked at an edge touch goes back once the finger lifts.
            topCallback.cancelPeek();
            bottomCallback.cancelPeek();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Any drawer still marked as peeking when the gesture ends is slid back closed.
                if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).isPeeking) {
                    closeDrawer(child);
                }
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The | again lets both drawers settle in the same frame. Another frame is requested while
        // either is still moving.
        if (topHelper.continueSettling(true) | bottomHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without params fill the layout with no gravity, so they count as content.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params keep their margins; other params carry only their size.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type fail this check, so the framework converts them through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        /**
         * Fraction on screen, 0..1, read by onLayout. It starts at 0, so drawers begin closed and
         * invisible.
         */
        float onScreen;
        /**
         * closeDrawer clears this flag, and onTouchEvent closes drawers still flagged when a
         * gesture ends.
         */
        boolean isPeeking;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Beyond the margins only layout_gravity is read. If it is absent the result is
            // NO_GRAVITY, which makes the child content.
            TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
