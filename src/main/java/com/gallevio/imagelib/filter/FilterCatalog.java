package com.gallevio.imagelib.filter;

import com.gallevio.imagelib.R;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.LocalFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

/**
 * The filters built into the app, by group: mode 2 is the camera's table, whose first filter is
 * the original picture (type 0). A filter's category is its type, the key of its remembered
 * strength.
 */
public class FilterCatalog {
    public final FilterGroupInfo[] groups;
    public final IFilterInfo[][] filters;

    public FilterCatalog(int mode) {
        filters = new IFilterInfo[][]{{
                filter(0, R.drawable.camera_filter_original, R.string.camera_filter_original),
                filter(52, R.drawable.camera_filter_rosy_gold, R.string.camera_filter_rosy_gold),
                filter(53, R.drawable.camera_filter_pink, R.string.camera_filter_pink),
                filter(54, R.drawable.camera_filter_bliss, R.string.camera_filter_bliss),
                filter(55, R.drawable.camera_filter_city, R.string.camera_filter_city),
                filter(56, R.drawable.camera_filter_vivid, R.string.camera_filter_vivid)}};
        groups = new FilterGroupInfo[]{new FilterGroupInfo(R.string.camera_filters_builtin, R.drawable.camera_filter_original,
                R.color.preview_background_color, filters[0], 1)};
    }

    private static IFilterInfo filter(int type, int icon, int name) {
        return new LocalFilterInfo(type, icon, name, type);
    }
}
