package com.gallevio.cloudlib.sns.scroll;

import android.view.View;
import android.widget.AbsListView;

import com.gallevio.baselib.common.DateUtils;

public final class ScrollUtils {

    /**
     * A null view is ignored.
     */
    public static void setTag(final View view, Object tag) {
        if (view != null) {
            view.setTag(tag);
        }
    }

    /**
     * Moves the header with the list's scroll while the header carries the tag (see setTag), when
     * header scrolling is enabled.
     */
    public static void attachHeader(AbsListView list, View header, Object tag) {
        if (DateUtils.isHeaderScrollEnabled()) {
            list.setOnScrollListener(new HeaderScrollListener(header, tag));
        }
    }

    /**
     * Registers only when header scrolling is enabled. Otherwise the listener never receives
     * offsets. removeListener follows the same rule.
     */
    public static void addListener(OffsetListener listener) {
        if (DateUtils.isHeaderScrollEnabled()) {
            HeaderScrollListener.addListener(listener);
        }
    }

    public static void removeListener(OffsetListener listener) {
        if (DateUtils.isHeaderScrollEnabled()) {
            HeaderScrollListener.removeListener(listener);
        }
    }
}
