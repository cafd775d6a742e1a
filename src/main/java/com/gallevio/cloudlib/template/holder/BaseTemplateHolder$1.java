package com.gallevio.cloudlib.template.holder;

import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the place holder once the image is ready and shows it again when loading fails.
 */
final class BaseTemplateHolder$1 implements RequestListener {
    /**
     * The null checks below cover holders whose layout has no place holder view. Both methods
     * always return false.
     */
    final BaseTemplateHolder holder;

    BaseTemplateHolder$1(BaseTemplateHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
                     boolean isFirstResource) {
        if (holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        if (holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.VISIBLE);
        return false;
    }
}
