/*
 * Slides a header view vertically with a scrolling list, keeping its translationY between
 * -headerHeight (hidden above) and 0 (fully shown). For a RecyclerView the scroll step dy comes
 * straight from onScrolled. For an AbsListView, onScroll rebuilds an absolute scroll position from
 * cached item heights and takes the step from how it changed. Both paths stop unless the header
 * still carries the tag given at construction; they then clamp and apply the new translation. Only
 * when the translation actually changed do they store it in currentOffset and notify
 * OffsetListeners. The listener list and offset are static, so every instance writes the same
 * shared offset.
 */
package com.gallevio.cloudlib.sns.scroll;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.List;

final class HeaderScrollListener extends RecyclerView.OnScrollListener
        implements ViewPropertyAnimatorListener, AbsListView.OnScrollListener {

    /**
     * Shared by all instances; addListener ignores duplicates.
     */
    private static final List<OffsetListener> listeners = new ArrayList<>();
    /**
     * Last translation applied by any instance, 0 until the header first moves; it is handed to
     * listeners that register later.
     */
    private static int currentOffset = 0;

    /**
     * Maps a list position to its last measured child height, used to account for items that
     * scroll past between two onScroll calls.
     */
    private SparseIntArray itemHeights;
    /**
     * Summed heights of the items above the first visible one; minus the first child's top, it
     * gives the absolute scroll y.
     */
    private int scrollOffset;
    private int headerHeight;
    /**
     * First visible position seen on the previous onScroll call.
     */
    private int lastFirstVisible;
    /**
     * Height of the previous first visible item, added to scrollOffset once it scrolls off the
     * top.
     */
    private int lastItemHeight;
    /**
     * Absolute scroll y from the previous onScroll call; scrollDis is measured against it.
     */
    private int lastScrollY;

    private int pendingOffset = 0;

    private View headerView;
    private Object headerTag;

    private AbsListView.OnScrollListener listViewScrollListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    /**
     * Moves the header while it carries the tag.
     */
    HeaderScrollListener(View headerView, Object headerTag) {
        this.headerView = headerView;
        this.headerTag = headerTag;
        this.itemHeights = new SparseIntArray();
    }

    /**
     * Registers a listener once. A listener added while the header is already moved gets the
     * current offset at once, so it can match without waiting for the next scroll.
     */
    public static void addListener(OffsetListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            //pass the currentOffset to listener
            if (currentOffset != 0) {
                listener.onOffsetChanged(currentOffset);
            }
        }
    }

    public static void removeListener(OffsetListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A null tag, or a header whose tag no longer equals it, returns at once, without even
        // forwarding to the wrapped listener.
        if (headerTag == null || !headerTag.equals(headerView.getTag())) {
            return;
        }
        // check header passed must correct
        if (headerHeight == -1 || headerHeight == 0) {
            // Height is 0 until the header is laid out, so it is read again on each call until a
            // nonzero value is seen.
            headerHeight = headerView.getHeight();
        }
        // dy > 0, scroll view up, header goes up; so header y-axis decrease
        // dy < 0, scroll view down, header goes down; so header y-axis increase
        int translation;
        if (dy > 0) {
            // clamp translation >= -headerHeight
            translation = (int) ViewCompat.getY(headerView);
            // Example: with headerHeight 150, header y -100 and dy 80, the result is -180, clamped
            // to -150; a header already at -150 is left alone.
            if (translation > -headerHeight) {
                translation -= dy;
                if (translation < -headerHeight) {
                    translation = -headerHeight;
                }
                // only dispatch when the translation actually changed
                if (applyTranslation(headerView, translation)) {
                    currentOffset = translation; // cache current offset
                    dispatchOffset(currentOffset);
                    // dispatch to others
                }
            }

        } else if (dy < 0) {
            // clamp translation <= 0
            translation = (int) ViewCompat.getY(headerView);
            // Example: with y -30 and dy -50, the result is 20, clamped to 0; a header already at
            // 0 is left alone.
            if (translation < 0) {
                translation -= dy;
                if (translation > 0) {
                    translation = 0;
                }
                // only dispatch when the translation actually changed
                if (applyTranslation(headerView, translation)) {
                    currentOffset = translation; // cache current offset
                    dispatchOffset(currentOffset);
                    // dispatch to others
                }
            }
        }
        // Forwarded to the wrapped listener, if one is set, after the header has moved.
        if (recyclerScrollListener != null) {
            recyclerScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state changes never move the header; they are only forwarded.
        if (listViewScrollListener != null) {
            listViewScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        if (recyclerScrollListener != null) {
            recyclerScrollListener.onScrollStateChanged(recyclerView, state);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        if (headerTag == null || !headerTag.equals(headerView.getTag())) {
            return;
        }
        // check header passed must correct
        if (headerHeight == -1 || headerHeight == 0) {
            headerHeight = headerView.getHeight();
        }
        // dy > 0, scroll view up, header goes up; so header y-axis decrease
        // dy < 0, scroll view down, header goes down; so header y-axis increase

        int scrollDis = 0;
        // With no children nothing is measured and scrollDis stays 0, so the header does not move.
        if (view.getChildCount() > 0) {
            int firstVisiblePosition = view.getFirstVisiblePosition();

            // record item height
            for (int i = firstVisiblePosition, j = 0; i <= view.getLastVisiblePosition(); i++, j++) {
                if (itemHeights.indexOfKey(i) < 0
                        || view.getChildAt(j).getHeight() != itemHeights.get(i)) {
                    itemHeights.put(i, view.getChildAt(j).getHeight());
                }
            }

            // calculate scroll distance
            View c = view.getChildAt(0);

            if (c != null) {
                // Moving forward means the old first item and every position skipped in between
                // have scrolled past. Example: previous first 2, now 5, lastItemHeight 100,
                // positions 3 and 4 cached at 80 and 120, so scrollOffset grows by 100 + 200 =
                // 300.
                if (lastFirstVisible < firstVisiblePosition) {
                    int pastHeight = 0;
                    if (firstVisiblePosition - lastFirstVisible != 1) {
                        int i;
                        for (i = firstVisiblePosition - 1; i > lastFirstVisible; i--) {
                            if (itemHeights.indexOfKey(i) >= 0) {
                                pastHeight += itemHeights.get(i);
                            } else {
                                // A skipped position that was never measured is estimated with the
                                // current first child's height.
                                pastHeight += c.getHeight();
                            }
                        }
                    }
                    scrollOffset += lastItemHeight + pastHeight;
                    lastItemHeight = c.getHeight();
                }

                // Moving back subtracts the newly revealed first item and the positions in
                // between. Example: previous first 5, now 3, first child 90 high, position 4
                // cached at 120, so scrollOffset shrinks by 210.
                if (firstVisiblePosition < lastFirstVisible) {
                    int pastHeight = 0;
                    if (lastFirstVisible - firstVisiblePosition != 1) {
                        int i;
                        for (i = lastFirstVisible - 1; i > firstVisiblePosition; i--) {
                            if (itemHeights.indexOfKey(i) >= 0) {
                                pastHeight += itemHeights.get(i);
                            } else {
                                pastHeight += c.getHeight();
                            }
                        }
                    }
                    scrollOffset -= c.getHeight() + pastHeight;
                    lastItemHeight = c.getHeight();
                }

                // At the top of the list, lastItemHeight is taken from the first child, so the
                // next forward step adds its real height.
                if (firstVisiblePosition == 0) {
                    lastItemHeight = c.getHeight();
                }

                if (lastItemHeight < 0) {
                    lastItemHeight = 0;
                }
                lastFirstVisible = firstVisiblePosition;
                // scrollOffset minus the first child's top is the absolute scroll y, and the step
                // is its change since the last call. Example: scrollOffset 300 and top -20 give
                // 320; a previous 290 makes scrollDis 30, moving the header up 30.
                scrollDis = scrollOffset - c.getTop();
                scrollDis -= lastScrollY;
                lastScrollY = scrollOffset - c.getTop();
            }
        }

        // clamp -headerHeight <= translation <= 0
        int translation;
        // Same clamping as onScrolled, with scrollDis in place of dy.
        if (scrollDis > 0) {
            // clamp translation >= -headerHeight
            translation = (int) ViewCompat.getY(headerView);
            if (translation > -headerHeight) {
                translation -= scrollDis;
                if (translation < -headerHeight) {
                    translation = -headerHeight;
                }
                // only dispatch when the translation actually changed
                if (applyTranslation(headerView, translation)) {
                    currentOffset = translation; // cache current offset
                    dispatchOffset(currentOffset);
                    // dispatch to others
                }
            }

        } else if (scrollDis < 0) {
            // clamp translation <= 0
            translation = (int) ViewCompat.getY(headerView);
            if (translation < 0) {
                translation -= scrollDis;
                if (translation > 0) {
                    translation = 0;
                }
                // only dispatch when the translation actually changed
                if (applyTranslation(headerView, translation)) {
                    currentOffset = translation; // cache current offset
                    dispatchOffset(currentOffset);
                    // dispatch to others
                }
            }
        }

        if (listViewScrollListener != null) {
            listViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private static void dispatchOffset(int offset) {
        // Iterates a copy made by Glide's Util.getSnapshot, so a listener may remove itself inside
        // onOffsetChanged.
        for (OffsetListener listener : Util.getSnapshot(listeners)) {
            listener.onOffsetChanged(offset);
        }
    }

    /**
     * Returns false for a null view, so no offset is published.
     */
    private static boolean applyTranslation(View view, int translation) {
        if (view == null) {
            return false;
        }
        boolean changed;
        int oldTy = (int) ViewCompat.getTranslationY(view);
        ViewCompat.setTranslationY(view, translation);
        // The old value is truncated to int before comparing. Example: old -40.6 becomes -40, and
        // a new -40 counts as unchanged.
        changed = oldTy != ViewCompat.getTranslationY(view);
        return changed;
    }

    @Override
    public final void onAnimationStart(View view) {
    }

    @Override
    public final void onAnimationEnd(View view) {
        if (ViewCompat.getTranslationY(view) == 0f) {
            pendingOffset = 0;
        }
    }

    @Override
    public final void onAnimationCancel(View view) {
    }
}
