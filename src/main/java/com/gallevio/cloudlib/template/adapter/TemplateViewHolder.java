/*
 * Holds the views of one grid cell and loads its template image. applySize must run before
 * loadImage, because loadImage asks Glide for a bitmap at the width and height that applySize
 * stored. loadImage tags the image group with the TemplateInfo itself, so the click listener gets
 * the template rather than a position. It shows the placeholder, and the placeholder is hidden
 * again once Glide reports the image ready.
 */
package com.gallevio.cloudlib.template.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;

public final class TemplateViewHolder extends RecyclerView.ViewHolder {
    private ImageView picture;
    private View imageGroup;
    private TextView downloadedLabel;
    View placeHolder;
    private int imageWidth;
    private int imageHeight;

    public TemplateViewHolder(View itemView) {
        super(itemView);
        imageGroup = itemView.findViewById(R.id.template_image_group);
        picture = (ImageView)itemView.findViewById(R.id.template_pic);
        downloadedLabel = (TextView)itemView.findViewById(R.id.template_downloaded);
        placeHolder = itemView.findViewById(R.id.place_holder);
    }

    public final void loadImage(BaseResourcesInfo info, String url,
                                View.OnClickListener listener) {
        // Anything other than a TemplateInfo returns before any view is touched, so the cell keeps
        // the state of its previous bind.
        if (info == null || !(info instanceof TemplateInfo)) {
            return;
        }
        final TemplateInfo tmpInfo = (TemplateInfo) info;

        // The download label is always hidden in this grid.
        downloadedLabel.setVisibility(View.GONE);
        imageGroup.setTag(tmpInfo);
        imageGroup.setOnClickListener(listener);

        // Shown before each load so a recycled cell covers its old image until onResourceReady
        // hides it.
        placeHolder.setVisibility(View.VISIBLE);
        ImageView img = picture;
        if (itemView.getContext() != null) {
            Glide.with(itemView.getContext())
                    .load(url)
                    .asBitmap()
                    .override(imageWidth, imageHeight)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .format(ImageLoadConfig.getDefaultOption())
                    .listener(new RequestListener() {
                        @Override
                        public final boolean onException(Exception exception, Object model, Target target,
                                               boolean isFirstResource) {
                            // Returning false leaves error handling to Glide; the placeholder
                            // stays visible after a failure.
                            return false;
                        }

                        // Hides the placeholder once the image is ready.
                        @Override
                        public final boolean onResourceReady(Object resource, Object model, Target target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                            if (placeHolder != null) {
                                placeHolder.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide put the bitmap into the ImageView itself
                            // after the placeholder is hidden.
                            return false;
                        }
                    }).into(img);
        }
    }

    public final void applySize(BaseResourcesInfo info, int width) {
        // Only a TemplateInfo is sized; for other input the stored size stays as before and the
        // later load uses it.
        if (info instanceof TemplateInfo) {
            TemplateInfo tmpInfo = (TemplateInfo) info;
            int realW = tmpInfo.getWidth();
            int realH = tmpInfo.getHeight();
            int newH = width;
            if (realW > 0 && realH > 0) {
                // A 468 px width with a 400×600 image gives 702 px; a missing width or height
                // gives a square cell.
                newH = Math.round((float) width * realH / realW);
            }
            ViewGroup.LayoutParams lp = picture.getLayoutParams();
            lp.width = width;
            lp.height = newH;
            imageHeight = newH;
            imageWidth = width;
        }
    }
}
