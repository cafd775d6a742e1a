package com.gallevio.cloudlib.sns.scroll;

import android.view.View;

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
