/*
 * Builds a filter group holding one two-input filter, a GPUImageScreenDragonFlyEyeFilter created
 * by reflection, whose second input is a bitmap decoded from the given resource. If creation
 * fails, the group is left with no filters.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import android.content.Context;
import android.graphics.BitmapFactory;

public class GPUImageDragonFlyEyeFilterGroup extends GPUImageFilterGroup {

    GPUImageFilter toonFilter;
    GPUImageMosaicFilter blurFilter;

    public GPUImageDragonFlyEyeFilterGroup(Context context,
                                             int filterResource) {
        toonFilter = createDragonFlyEyeFilter(context,
                GPUImageScreenDragonFlyEyeFilter.class, filterResource);
        if (toonFilter != null) {
            addFilter(toonFilter);
        }
    }

    /**
     * Needs a public no-argument constructor on the given class. Any exception from instantiation
     * or decoding is printed and turned into null, which the constructor checks before addFilter.
     */
    public GPUImageFilter createDragonFlyEyeFilter(Context context,
                                                   Class<? extends GPUImageTwoInputFilter> filter, int res) {
        try {
            GPUImageTwoInputFilter filterInstance = filter.newInstance();
            filterInstance
                    .setBitmap(BitmapFactory.decodeResource(
                            context.getResources(), res));
            return filterInstance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
