/*
 * Holds the camera filter settings in static fields shared across the process, including by the
 * face detection thread, which reads configVersion and filterSource. The static initializer sets
 * starting values, and resetDefaults, applyFilter and applyAltFilter overwrite most settings
 * together. Each picks a group and filter either from the FilterGroupInfo found for a package or
 * from a built-in FilterCatalog(2). applyFilter fills selGroup and selFilter, applyAltFilter fills
 * secondGroup and secondFilter, and both point currentFilter at their pick, so the later call
 * decides it.
 */
package com.gallevio.imagelib.camera;

import com.gallevio.baselib.config.AppConfig;
import com.gallevio.imagelib.camera.CameraFeatureChecker;
import com.gallevio.imagelib.filter.FilterCatalog;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterUtils;

import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

public final class FilterSelection {
    public static String pendingFilterName;
    public static String lastFilterName;
    /**
     * The face detection thread resends its face count whenever this differs from the value it
     * last saw. Both apply methods set it to 0.
     */
    public static int configVersion;
    public static int lastSelIndex;
    public static int faceShapingScale;
    public static IFilterInfo selFilter;
    public static FilterGroupInfo selGroup;
    public static IFilterInfo secondFilter;
    public static FilterGroupInfo secondGroup;
    public static IFilterInfo currentFilter;
    public static int fps;
    public static StickerConfig lastStickerConfig;
    public static boolean isCustom;
    public static boolean useFilterGroup;
    public static int selectedIndex;
    /**
     * The face detection thread sends mouth messages only for "mouth_open" and
     * "mouth_open_sequence". Every method here sets "default", which turns them off.
     */
    public static String filterSource;
    public static int maxIndex;
    public static FilterGroupInfo altGroup;
    public static IFilterInfo altFilter;
    public static StickerConfig stickerConfig;
    public static int groupIndex;
    public static int filterIndex;
    public static String defaultSelType;
    public static int selType;
    public static int cameraMode;
    public static boolean resetFlag;
    public static boolean isFrontCamera;
    public static int faceCountLimit;
    public static int defaultType;
    /** Whether the face layer draws the selected sticker. */
    public static boolean faceBeanFlag = true;

    static {
        // -1 marks that no index has been selected yet.
        FilterSelection.lastSelIndex = -1;
        FilterSelection.selGroup = null;
        FilterSelection.selFilter = null;
        FilterSelection.defaultSelType = "DefaultSelType";
        FilterSelection.stickerConfig = null;
        FilterSelection.lastStickerConfig = null;
        FilterSelection.groupIndex = 0;
        FilterSelection.filterIndex = 0;
        FilterSelection.useFilterGroup = false;
        FilterSelection.fps = 60;
        FilterSelection.secondGroup = null;
        FilterSelection.secondFilter = null;
        FilterSelection.altGroup = null;
        FilterSelection.altFilter = null;
        // Starts at 60 here, while resetDefaults and both apply methods read it from AppConfig
        // with a fallback of 30.
        FilterSelection.faceShapingScale = 60;
        FilterSelection.maxIndex = 9999;
        FilterSelection.currentFilter = null;
        FilterSelection.defaultType = 1;
        // Must follow the defaultType assignment above, or selType would take the int default 0.
        FilterSelection.selType = FilterSelection.defaultType;
        FilterSelection.cameraMode = 1;
    }

    /**
     * Sets the same shared settings as applyFilter but leaves configVersion untouched. It selects
     * the first group and first filter of the built-in catalog, so that catalog must not be empty.
     */
    public static void resetDefaults() {
        FilterSelection.selType = FilterSelection.defaultType;
        FilterSelection.cameraMode = 1;
        FilterSelection.resetFlag = false;
        FilterSelection.useFilterGroup = true;
        FilterSelection.isFrontCamera = false;
        FilterSelection.fps = 60;
        FilterSelection.faceShapingScale = AppConfig.getInt("face_shaping_scale", 30);
        FilterSelection.faceCountLimit = 0;
        FilterSelection.isCustom = false;
        FilterSelection.filterSource = "default";
        final FilterCatalog customFilterGroup = new FilterCatalog(2);
        CameraFeatureChecker.isEnabled();
        FilterSelection.selGroup = customFilterGroup.groups[0];
        FilterSelection.selFilter = customFilterGroup.filters[0][0];
    }

    /**
     * Selects the main filter, either from the group of the given package or from the built-in list.
     */
    public static void applyFilter(int group, int filter, boolean isFLip, boolean filterGroup, String packagename, int cameraType) {
        // The camera type is kept as selType.
        FilterSelection.selType = cameraType;
        FilterSelection.cameraMode = 1;
        FilterSelection.resetFlag = false;
        // True here, while applyAltFilter sets it to false, so it shows which of the two methods
        // ran last.
        FilterSelection.useFilterGroup = true;
        FilterSelection.isFrontCamera = isFLip;
        FilterSelection.fps = 60;
        FilterSelection.faceShapingScale = AppConfig.getInt("face_shaping_scale", 30);
        FilterSelection.faceCountLimit = 0;
        FilterSelection.configVersion = 0;
        FilterSelection.isCustom = false;
        FilterSelection.filterSource = "default";
        // The package lookup is used only when filterGroup is true.
        final FilterGroupInfo getGroupInfo = FilterUtils.findByPackage(packagename);
        final FilterCatalog customFilterGroup = new FilterCatalog(2);
        if (filterGroup) {
            // The built-in first group and filter are used when the info is not valid, and again
            // when it passes isValid but is null.
            if (!FilterUtils.isValid(getGroupInfo)) {
                FilterSelection.selGroup = customFilterGroup.groups[0];
                if (CameraFeatureChecker.isEnabled()) {
                    FilterSelection.selFilter = customFilterGroup.filters[0][0];
                } else {
                    FilterSelection.selFilter = customFilterGroup.filters[0][0];
                }
            } else if (getGroupInfo != null) {
                // The filter infos are loaded into the group before selecting, and the filter
                // index is taken from that group. The group argument is ignored on this path.
                getGroupInfo.setFilterInfoArray(FilterUtils.getInfos(getGroupInfo));
                FilterSelection.selGroup = getGroupInfo;
                FilterSelection.selFilter = getGroupInfo.getSelFilterByIndex(filter);
            } else {
                FilterSelection.selGroup = customFilterGroup.groups[0];
                if (CameraFeatureChecker.isEnabled()) {
                    FilterSelection.selFilter = customFilterGroup.filters[0][0];
                } else {
                    FilterSelection.selFilter = customFilterGroup.filters[0][0];
                }
            }
        } else {
            // The group is 1-based and clamped. With two built-in groups, group 3 gives 0, group 0
            // gives -1 and then 0, and group 2 gives 1.
            int _group = group - 1;
            if (customFilterGroup.groups.length < group) {
                _group = 0;
            }
            if (_group < 0) {
                _group = 0;
            }
            FilterSelection.selGroup = customFilterGroup.groups[_group];
            int filterInfo = filter;
            // Only the top is clamped, e.g. filter 10 in a group of 6 becomes 5. A negative filter
            // index goes through unchanged.
            if (filterInfo >= customFilterGroup.filters[_group].length) {
                filterInfo = customFilterGroup.filters[_group].length - 1;
            }
            if (CameraFeatureChecker.isEnabled()) {
                FilterSelection.selFilter = customFilterGroup.filters[_group][filterInfo];
            } else {
                FilterSelection.selFilter = customFilterGroup.filters[_group][filterInfo];
            }
        }
        // The main filter becomes the current one.
        FilterSelection.currentFilter = FilterSelection.selFilter;
    }

    /**
     * Selects the second filter, either from the group of the given package or from the built-in list.
     */
    public static void applyAltFilter(int group, int filter, boolean isFLip, boolean filterGroup, String packagename, int cameraType) {
        // Same shared settings as applyFilter, except useFilterGroup is set to false.
        FilterSelection.selType = cameraType;
        FilterSelection.cameraMode = 1;
        FilterSelection.resetFlag = false;
        FilterSelection.useFilterGroup = false;
        FilterSelection.isFrontCamera = isFLip;
        FilterSelection.fps = 60;
        FilterSelection.faceShapingScale = AppConfig.getInt("face_shaping_scale", 30);
        FilterSelection.faceCountLimit = 0;
        FilterSelection.configVersion = 0;
        FilterSelection.isCustom = false;
        FilterSelection.filterSource = "default";
        final FilterGroupInfo filterGroupInfo = FilterUtils.findByPackage(packagename);
        final FilterCatalog filterConfig = new FilterCatalog(2);
        if (filterGroup) {
            // Same fallback rule as applyFilter, but the result goes into secondGroup and
            // secondFilter.
            if (!FilterUtils.isValid(filterGroupInfo)) {
                FilterSelection.secondGroup = filterConfig.groups[0];
                FilterSelection.secondFilter = filterConfig.filters[0][0];
            } else if (filterGroupInfo != null) {
                filterGroupInfo.setFilterInfoArray(FilterUtils.getInfos(filterGroupInfo));
                FilterSelection.secondGroup = filterGroupInfo;
                FilterSelection.secondFilter = filterGroupInfo.getSelFilterByIndex(filter);
            } else {
                FilterSelection.secondGroup = filterConfig.groups[0];
                FilterSelection.secondFilter = filterConfig.filters[0][0];
            }
        } else {
            // Same clamping as applyFilter, e.g. group 1 and filter 99 with 4 filters in the first
            // group give group 0, filter 3.
            int _group = group - 1;
            if (filterConfig.groups.length < group) {
                _group = 0;
            }
            if (_group < 0) {
                _group = 0;
            }
            int index = filter;
            if (index >= filterConfig.filters[_group].length) {
                index = filterConfig.filters[_group].length - 1;
            }
            FilterSelection.secondGroup = filterConfig.groups[_group];
            FilterSelection.secondFilter = filterConfig.filters[_group][index];
        }
        // The second filter becomes the current one, replacing any earlier applyFilter pick.
        FilterSelection.currentFilter = FilterSelection.secondFilter;
    }
}
