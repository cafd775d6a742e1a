package com.gallevio.cloudlib.template.holder;

import android.view.View;

import com.bumptech.glide.f.b.l;
import com.bumptech.glide.f.h;

/**
 * Hides the place holder once the image is ready.
 */
final class TemplateItemHolder$1 implements h {
    final TemplateItemHolder holder;

    TemplateItemHolder$1(TemplateItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(Object resource, Object model, l target, boolean isFromMemoryCache,
                     boolean isFirstResource) {
        if (holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.GONE);
        return false;
    }

    /**
     * Leaves the place holder as it is on failure, unlike the callbacks of the other holders,
     * which show it again.
     */
    @Override
    public boolean a(Exception e, Object model, l target, boolean isFirstResource) {
        return false;
    }
}
