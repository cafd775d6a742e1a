package com.gallevio.cloudlib.template.holder;

import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the place holder once the image is ready.
 */
final class TemplateItemHolder$1 implements RequestListener {
    final TemplateItemHolder holder;

    TemplateItemHolder$1(TemplateItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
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
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        return false;
    }
}
