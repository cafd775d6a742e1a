package com.gallevio.videolib.transition;

import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * GPUImage's filter group with the two members the renderer calls that the library lacks: the
 * filters replaced in place, and the texture that a filter of the group draws into.
 */
public class LayerGroup extends GPUImageFilterGroup {

    /**
     * A null filter is left out, as addFilter leaves it out.
     */
    public void setFilters(List<GPUImageFilter> filters) {
        getFilters().clear();
        for (GPUImageFilter filter : filters) {
            addFilter(filter);
        }
        updateMergedFilters();
    }

    /**
     * The library keeps the frame buffers' textures to itself, so they are read from its field;
     * -1 before the output size makes them or past their end.
     */
    public int getTexture(int index) {
        try {
            Field field = GPUImageFilterGroup.class.getDeclaredField("frameBufferTextures");
            field.setAccessible(true);
            int[] textures = (int[]) field.get(this);
            return textures != null && index < textures.length ? textures[index] : -1;
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }
}
