/*
 * Holder for a priced template cell. findViews fills the inherited views plus the image group and
 * price label. loadImage fetches a URL into a given ImageView at the size held in imageWidth and
 * imageHeight. The nested listener hides the place holder once the bitmap is ready.
 */
package com.gallevio.cloudlib.template.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.view.IconFontTextView;
import com.gallevio.cloudlib.R;

/**
 * View holder class to cache views of item
 */
public final class TemplateItemHolder extends BaseTemplateHolder {
    public View imageGroup;
    public TextView priceText;
    /**
     * The caller must set imageWidth and imageHeight before loadImage, which passes both to
     * override; both start at 0.
     */
    public int imageWidth;
    public int imageHeight;

    public TemplateItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected final void findViews(View itemView) {
        imageGroup = itemView.findViewById(R.id.template_image_group);
        imageView = (ImageView) itemView.findViewById(R.id.template_pic);
        priceText = (TextView) itemView.findViewById(R.id.template_price);
        placeHolder = itemView.findViewById(R.id.place_holder);
        optionsButton = (IconFontTextView) itemView.findViewById(R.id.template_options_btn);
        downloadedText = (TextView) itemView.findViewById(R.id.template_downloaded);
    }

    /**
     * Load template image
     * @param imageView imageView to load image
     * @param imageUrl image url
     */
    public final void loadImage(ImageView imageView, String imageUrl) {
        // The load uses AppContext's context rather than the item's context. It caches the source
        // download and center-crops the image to the override size.
        Glide.with(AppContext.getContext()).load(imageUrl).asBitmap().override(imageWidth, imageHeight)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().listener(new ImageReadyListener(this)).into(imageView);
    }

    /**
     * Hides the place holder once the image is ready.
     */
    static final class ImageReadyListener implements RequestListener {
        /**
         * The listener keeps a reference to its holder for as long as the request lives.
         */
        final TemplateItemHolder holder;

        ImageReadyListener(TemplateItemHolder holder) {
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
            // Unlike PlaceHolderListener, a failed load leaves the place holder as it is.
            // Returning false lets Glide carry out its own failure handling on the target.
            return false;
        }
    }
}
