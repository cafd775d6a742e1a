/*
 * Callbacks for a filter chosen by index and name within a group, a filter item clicked, and a
 * visibility change.
 */
package com.gallevio.imagelib.filter;

import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

public interface FilterSelectionListener {
    void onFilterSelected(int index, String name, FilterGroupInfo groupInfo);

    void onFilterItemClicked(FilterGroupInfo groupInfo, IFilterInfo filterInfo, int index);

    void onVisibilityChanged(boolean visible);
}
