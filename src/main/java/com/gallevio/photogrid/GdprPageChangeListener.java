/*
 * Syncs the terms dialog with its pager: when a page is selected, it checks the matching
 * indicator, sets the title and tells the page callback. Scroll events do nothing.
 */
package com.gallevio.photogrid;

import android.support.v4.view.ViewPager;

final class GdprPageChangeListener implements ViewPager.OnPageChangeListener {
    final GdprTermsUpdateDialog dialog;

    private GdprPageChangeListener(GdprTermsUpdateDialog dialog) {
        this.dialog = dialog;
    }

    GdprPageChangeListener(GdprTermsUpdateDialog dialog, byte ignored) {
        this(dialog);
    }

    public final void onPageScrollStateChanged(int i) {
    }

    public final void onPageScrolled(int i, float f, int i2) {
    }

    public final void onPageSelected(int i) {
        if (dialog.indicatorGroup != null) {
            // Page i maps to the indicator group's i-th child, so the group needs a child for
            // every page.
            dialog.indicatorGroup.check(dialog.indicatorGroup.getChildAt(i).getId());
        }
        if (dialog.titleView != null) {
            dialog.titleView.setText(dialog.getResources().getString(GdprTermsUpdateDialog.titleResIds[i]));
        }
        if (dialog.pageCallback != null) {
            dialog.pageCallback.onPageSelected(i);
        }
    }
}
