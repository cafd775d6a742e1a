package com.gallevio.cloudlib.template.holder;

import android.view.View;

import com.bumptech.glide.f.b.l;
import com.bumptech.glide.f.h;

/**
 * Hides the place holder once the image is ready and shows it again when loading fails.
 */
final class BaseTemplateHolder$1 implements h {
    /**
     * The null checks below cover holders whose layout has no place holder view. Both methods
     * always return false.
     */
    final BaseTemplateHolder holder;

    BaseTemplateHolder$1(BaseTemplateHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(Object resource, Object model, l target, boolean isFromMemoryCache,
                     boolean isFirstResource) {
        if (holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean a(Exception e, Object model, l target, boolean isFirstResource) {
        if (holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.VISIBLE);
        return false;
    }
}
