/*
 * Adds paging to RecyclerView. onScrolled calls the listener when the last visible item comes
 * within the slop of the end, and a small state (idle, loading, no more, failed) decides what
 * dispatchDraw paints at the bottom. Only an enabled, idle list asks for a page. Callers leave
 * loading through setLoadMoreEnabled or showLoadFailed.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A list that asks its listener for the next page when the user scrolls within the slop of its
 * last item, and shows at its foot that a page is loading, that there is no more, or that loading
 * failed.
 */
public class EndlessRecyclerView extends RecyclerView {
    /**
     * Footer states. Only IDLE lets a scroll request a page, and nothing is drawn while idle.
     */
    private static final int IDLE = 0, LOADING = 1, NO_MORE = 2, FAILED = 3;

    private OnLoadMoreListener listener;
    private int loadMoreSlop;
    /**
     * String and drawable resource ids. A value of 0 means unset and suppresses that footer item.
     */
    private int noMoreText;
    private int loadFailedText;
    private int loadingDrawable;
    private int state = IDLE;
    /**
     * False until setLoadMoreEnabled(true) is called, so a new list does not ask for pages.
     */
    private boolean loadMoreEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EndlessRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setOnLadingMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreSlop(int slop) {
        loadMoreSlop = slop;
    }

    public void setNoMoreText(int textId) {
        noMoreText = textId;
    }

    public void setLoadFailedText(int textId) {
        loadFailedText = textId;
    }

    /** The loading mark; like a TextView's compound drawables, the first one given is shown. */
    public void setLoadingDrawables(int left, int top, int right, int bottom) {
        // Keeps the first nonzero id in left, top, right, bottom order; (0, 7, 0, 9) keeps 7.
        loadingDrawable = left != 0 ? left : top != 0 ? top : right != 0 ? right : bottom;
    }

    /** Enabled: the end of the list asks for more; disabled, as at first: there is no more. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        state = enabled ? IDLE : NO_MORE;
        invalidate();
    }

    public void showLoadFailed() {
        state = FAILED;
        invalidate();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter adapter = getAdapter();
        // Skips while a request is pending or paging has ended, and also with no listener or an
        // empty adapter.
        if (!loadMoreEnabled || state != IDLE || listener == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // With 20 items and slop 3, a request fires once position 16 is visible. The state only
        // becomes LOADING when the listener reports a load started, so a false return lets the
        // next scroll ask again.
        if (lastVisiblePosition() >= adapter.getItemCount() - 1 - loadMoreSlop && listener.onLoadMore()) {
            state = LOADING;
            invalidate();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Staggered grids report one last position per span, and the largest is taken. Any other
        // layout manager gives -1.
        int last = -1;
        if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        return last;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Adapter adapter = getAdapter();
        // The footer is drawn only when the last item is visible and the state is not idle.
        if (state == IDLE || adapter == null || lastVisiblePosition() < adapter.getItemCount() - 1) {
            return;
        }
        // The baseline sits one text size above the bottom. The loading mark is a square one text
        // size wide, centred horizontally and ending at that line. At 14 sp and density 3 that is
        // 42 px, so the mark is 42x42.
        float y = getHeight() - paint.getTextSize();
        if (state == LOADING && loadingDrawable != 0) {
            Drawable mark = getResources().getDrawable(loadingDrawable);
            int half = (int) paint.getTextSize() / 2;
            mark.setBounds(getWidth() / 2 - half, (int) y - 2 * half, getWidth() / 2 + half, (int) y);
            mark.draw(canvas);
        } else if (state != LOADING) {
            // Failed and no-more each show their own string, and a zero id draws nothing.
            int text = state == NO_MORE ? noMoreText : loadFailedText;
            if (text != 0) {
                canvas.drawText(getResources().getString(text), getWidth() / 2f, y, paint);
            }
        }
    }
}
