package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The "animal vision" eye effect of a filter group; the preview sends its eye offsets to the
 * group's filter callback when the group holds one.
 */
public class GPUImageChameleonEyeFilter extends GPUImageFilter {
}
