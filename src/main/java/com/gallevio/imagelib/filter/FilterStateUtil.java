/*
 * Keeps per-filter new badges and a per-group red dot as booleans in AppConfig. Each flag defaults
 * to true, so a badge shows until the matching clear method writes false. It also sorts filter
 * types into a primary set and a secondary set.
 */
package com.gallevio.imagelib.filter;

import android.view.View;
import android.widget.ImageView;

import com.gallevio.baselib.config.AppConfig;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

public final class FilterStateUtil {
    public static void bindVisibility(ImageView imageView, IFilterInfo iFilterInfo) {
        if (isNewFilterState(iFilterInfo.getType())) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only types 52 to 56 have a stored flag, each under its own key; every other type is never
     * new.
     */
    private static boolean isNewFilterState(int i) {
        boolean isNew;
        switch (i) {
            case 52:
                isNew = AppConfig.getBoolean("new_rosy_gold_filter_states", true);
                break;
            case 53:
                isNew = AppConfig.getBoolean("new_pink_filter_states", true);
                break;
            case 54:
                isNew = AppConfig.getBoolean("new_bliss_filter_states", true);
                break;
            case 55:
                isNew = AppConfig.getBoolean("new_city_filter_states", true);
                break;
            case 56:
                isNew = AppConfig.getBoolean("new_vivid_filter_states", true);
                break;
            default:
                isNew = false;
                break;
        }
        return isNew;
    }

    /**
     * Writes false under the same key isNewFilterState reads, so the two switch tables must stay
     * in step; other types write nothing.
     */
    public static void clearNewFilterState(IFilterInfo iFilterInfo) {
        switch (iFilterInfo.getType()) {
            case 52:
                AppConfig.putBoolean("new_rosy_gold_filter_states", false);
                return;
            case 53:
                AppConfig.putBoolean("new_pink_filter_states", false);
                return;
            case 54:
                AppConfig.putBoolean("new_bliss_filter_states", false);
                return;
            case 55:
                AppConfig.putBoolean("new_city_filter_states", false);
                return;
            case 56:
                AppConfig.putBoolean("new_vivid_filter_states", false);
                return;
            default:
                return;
        }
    }

    /**
     * Only group id 2 has a red dot; its key is the prefix plus the id, so group 2 reads
     * filter_group_red_dot_2.
     */
    public static boolean hasRedDot(int i) {
        if (isRedDotGroup(i)) {
            return AppConfig.getBoolean("filter_group_red_dot_" + String.valueOf(i), true);
        }
        return false;
    }

    /**
     * Writes false to the key hasRedDot reads; ids other than 2 are left alone.
     */
    public static void clearRedDot(int i) {
        if (isRedDotGroup(i)) {
            AppConfig.putBoolean("filter_group_red_dot_" + String.valueOf(i), false);
        }
    }

    /**
     * Membership in a fixed set of 16 type ids; the order of the comparisons does not matter.
     */
    public static boolean isPrimaryFilter(int i) {
        if (i == 48 || i == 52 || i == 55 || i == 54 || i == 53 || i == 56 || i == 49 || i == 50 || i == 51 || i == 47 || i == 37 || i == 29 || i == 30 || i == 39 || i == 1 || i == 14) {
            return true;
        }
        return false;
    }

    /**
     * True for the six consecutive types 57 to 62.
     */
    public static boolean isSecondaryFilter(int i) {
        if (i == 57 || i == 58 || i == 59 || i == 60 || i == 61 || i == 62) {
            return true;
        }
        return false;
    }

    private static boolean isRedDotGroup(int i) {
        return i == 2;
    }
}
