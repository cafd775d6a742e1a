/*
 * Callbacks for a range change with a flag, a group chosen with its callback and index, and a
 * refresh.
 */
package com.gallevio.imagelib.filter;

import com.gallevio.imagelib.callback.FilterCallback;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

public interface FilterGroupListener {
    void onRangeChanged(int start, int end, boolean state);

    void onGroupSelected(FilterGroupInfo filterGroupInfo, FilterCallback filterCallback, int index);

    void onRefresh();
}
