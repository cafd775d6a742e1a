/*
 * Connects the filter list to CameraPreivewFragment. A click stores the chosen filter and group,
 * passes the filter to the camera renderer with a default intensity, and scrolls the list. A
 * selection updates the strength seek bar, the on/off switch and a briefly shown filter name.
 * State is shared through static FilterSelection fields and the fragment's filterStrengthMap,
 * which remembers one strength per filter category. The click stores the filter in the fragment
 * when useCameraFilters is set and in FilterSelection otherwise; onFilterSelected reads the
 * fragment's field and falls back to FilterSelection.selFilter when that is null.
 */
package com.gallevio.imagelib.camera;

import android.view.View;

import com.gallevio.baselib.config.AppConfig;
import com.gallevio.imagelib.filter.FilterSelectionListener;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

final class CameraFilterSelectionListener implements FilterSelectionListener {
    final CameraPreivewFragment fragment;

    CameraFilterSelectionListener(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFilterSelected(int selectedIndex, String name, FilterGroupInfo groupInfo) {
        // Index 0 or a hidden filter list hides the strength bar; currentFilterName is updated
        // only when the bar is shown.
        if (selectedIndex == 0 || !this.fragment.filterListView.isShown()) {
            this.fragment.filterStrengthBar.setVisibility(View.GONE);
        } else {
            this.fragment.filterStrengthBar.setVisibility(View.VISIBLE);
            this.fragment.currentFilterName = name;
        }
        String category;
        if (this.fragment.selectedFilter != null) {
            category = String.valueOf(this.fragment.selectedFilter.getCategory());
        } else {
            category = String.valueOf(FilterSelection.selFilter.getCategory());
        }
        // The strength comes from the first match: a value remembered for the category; with
        // useCameraFilters, an AppConfig value keyed "camera_<category>" that defaults to 100 for
        // group 6 and 60 otherwise; 100 for group 6; else FilterSelection.fps.
        int progress = 100;
        if (this.fragment.filterStrengthMap.containsKey(category)) {
            progress = this.fragment.filterStrengthMap.get(category).intValue();
            this.fragment.filterStrengthBar.setSeekBarProgress(progress);
        } else if (this.fragment.useCameraFilters) {
            boolean fullStrength;
            if (groupInfo.getId() == 6) {
                fullStrength = true;
            } else {
                fullStrength = false;
            }
            if (fullStrength) {
                progress = AppConfig.getInt("camera_" + category, 100);
            } else {
                progress = AppConfig.getInt("camera_" + category, 60);
            }
            // Values of 10 or less snap to 0 before being stored. For example, a configured 8
            // becomes 0 and is remembered as 0, and because it is remembered, AppConfig is read
            // only once per category.
            if (progress <= 10) {
                progress = 0;
            }
            this.fragment.filterStrengthBar.setSeekBarProgress(progress);
            this.fragment.filterStrengthMap.put(category, progress);
        } else if (groupInfo.getId() == 6) {
            this.fragment.filterStrengthBar.setSeekBarProgress(100);
        } else {
            this.fragment.filterStrengthBar.setSeekBarProgress(FilterSelection.fps);
            progress = FilterSelection.fps;
        }
        // The resolved strength is also copied into FilterSelection.maxIndex; in the group-6
        // branch without camera filters, progress keeps its initial 100.
        FilterSelection.maxIndex = progress;
        // The switch is on for any index above 0.
        this.fragment.filterSwitch.setChecked(selectedIndex > 0);
        if (!this.fragment.filterNameText.isShown()) {
            this.fragment.filterNameText.setVisibility(View.VISIBLE);
        }
        this.fragment.filterNameText.setText(name);
        this.fragment.filterNameText.clearAnimation();
        // Removing the pending hide before posting it again restarts the 1500 ms timer, so rapid
        // selections keep the name visible until 1.5 s after the last one.
        this.fragment.filterNameText.removeCallbacks(this.fragment.hideFilterNameRunnable);
        this.fragment.filterNameText.postDelayed(this.fragment.hideFilterNameRunnable, 1500);
        this.fragment.filterNameText.startAnimation(this.fragment.filterNameShowAnimation);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (!visible) {
            this.fragment.filterStrengthBar.setVisibility(View.GONE);
        } else {
            this.fragment.filterStrengthBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFilterItemClicked(FilterGroupInfo groupInfo, IFilterInfo info, int position) {
        if (this.fragment.useCameraFilters) {
            this.fragment.selectedFilterGroup = groupInfo;
            this.fragment.selectedFilter = info;
        } else {
            FilterSelection.cameraMode = info.getType();
            FilterSelection.selGroup = groupInfo;
            FilterSelection.selFilter = info;
        }
        // Type 0 or group 6 gets full intensity 100 and anything else gets 60. The value goes to
        // the renderer at once and later serves as the strength-bar fallback.
        if (info.getType() == 0 || groupInfo.getId() == 6) {
            FilterSelection.fps = 100;
        } else {
            FilterSelection.fps = 60;
        }
        this.fragment.cameraRenderer.setFilter(info);
        this.fragment.cameraRenderer.setIntensity(FilterSelection.fps);
        FilterSelection.currentFilter = info;
        CameraPreivewFragment.scrollToFilter(this.fragment, position);
    }
}
