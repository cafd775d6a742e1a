/*
 * Base RecyclerView holder for template cells. The constructor calls findViews, so each subclass
 * fills the shared image, place holder, downloaded-label and options-button fields from its own
 * layout. The nested listener ties the result of an image load to whether the place holder is
 * shown.
 */
package com.gallevio.cloudlib.template.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gallevio.baselib.view.IconFontTextView;

public abstract class BaseTemplateHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View placeHolder;
    public TextView downloadedText;
    public IconFontTextView optionsButton;

    /**
     * findViews runs inside the super constructor, before any subclass field initializer runs, so
     * subclasses must set their fields in findViews and not give them initializers.
     */
    public BaseTemplateHolder(View itemView) {super(itemView);findViews(itemView);}

    protected abstract void findViews(View itemView);

    /**
     * Hides the place holder once the image is ready and shows it again when loading fails.
     */
    static final class PlaceHolderListener implements RequestListener {
        final BaseTemplateHolder holder;

        PlaceHolderListener(BaseTemplateHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
                         boolean isFirstResource) {
            // The null check lets holders whose layout has no place holder view use this listener
            // too.
            if (holder.placeHolder != null)
                holder.placeHolder.setVisibility(View.GONE);
            // Returning false leaves Glide to put the bitmap on the target itself.
            return false;
        }

        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            if (holder.placeHolder != null)
                holder.placeHolder.setVisibility(View.VISIBLE);
            return false;
        }
    }
}
