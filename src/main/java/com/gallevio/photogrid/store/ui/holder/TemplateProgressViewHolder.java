/*
 * Binds a cloud template to a card showing a preview image, a download-state label and a progress
 * bar. bind hands the progress bar to the template info and loads the preview at the size computed
 * by setImageWidth. A placeholder is shown on every bind and hidden once Glide delivers the image.
 * setImageWidth must run before bind for the load to use the computed size.
 */
package com.gallevio.photogrid.store.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.photogrid.lite.R;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.adapter.TemplateStatus;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;

public final class TemplateProgressViewHolder extends ResourceViewHolder {
    private ImageView picture;
    private View imageGroup;
    private TextView downloadedText;
    private ProgressBar progressBar;
    /**
     * Package-visible and read from the Glide callback, which can fire after bind has returned.
     */
    View placeHolder;

    /**
     * Stays 0 until setImageWidth sets it; loadImage passes these values to Glide as the override
     * size.
     */
    private int pictureWidth;
    private int pictureHeight;

    public TemplateProgressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews(View itemView) {
        imageGroup = itemView.findViewById(R.id.template_image_group);
        picture = (ImageView) itemView.findViewById(R.id.template_pic);
        downloadedText = (TextView) itemView.findViewById(R.id.template_downloaded);
        progressBar = (ProgressBar) itemView.findViewById(R.id.template_progress_bar);
        placeHolder = itemView.findViewById(R.id.place_holder);
    }

    @Override
    public void bind(BaseResourcesInfo info, String imageUrl, View.OnClickListener clickListener) {
        // Anything that is not a TemplateInfo, including null, is ignored.
        if (info == null || !(info instanceof TemplateInfo)) return;
        final TemplateInfo templateInfo = (TemplateInfo) info;
        if (TemplateManager.getInstance().isDownloaded(templateInfo)) {
            ProgressTemplateHolder.setButtonState(downloadedText, TemplateStatus.DOWNLOADED);
        } else {
            ProgressTemplateHolder.setButtonState(downloadedText, TemplateStatus.NOT_DOWNLOADED);
        }

        // The tag records which template the bar now belongs to, because a recycled holder's bar
        // can be handed to a different template.
        progressBar.setTag(templateInfo.getTemplateId());
        templateInfo.setProgressBar(progressBar);
        imageGroup.setTag(templateInfo);
        imageGroup.setOnClickListener(clickListener);
        // Reset to visible on every bind, so a recycled row does not show the old picture as if it
        // were loaded.
        placeHolder.setVisibility(View.VISIBLE);
        loadImage(picture, imageUrl);
    }

    @Override
    public void loadImage(ImageView imageView, String imageUrl) {
        // Unlike the base version, nothing is checked for an empty URL, and the application
        // context is used instead of the item view's.
        Glide.with(AppContext.getContext()).load(imageUrl).asBitmap()
                .override(pictureWidth, pictureHeight).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate().format(ImageLoadConfig.getDefaultOption()).listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (placeHolder != null) {
                    placeHolder.setVisibility(View.GONE);
                }
                // Returning false lets Glide still set the bitmap on the target after the
                // placeholder is hidden.
                return false;
            }

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // On failure the placeholder keeps the visibility that bind gave it.
                return false;
            }
        }).into(imageView);
    }

    public void setImageWidth(BaseResourcesInfo info, int width) {
        if(info instanceof TemplateInfo) {
            TemplateInfo templateInfo = (TemplateInfo) info;
            int tWidth = templateInfo.getPreviewWidth();
            int tHeight = templateInfo.getPreviewHeight();
            int imageHeight = width;
            if (tWidth > 0 && tHeight > 0) {
                // Height keeps the preview's aspect ratio; for example a width of 300 with a 600
                // by 800 preview gives 300 * 800 / 600 = 400. Missing preview sizes give a square.
                imageHeight = Math.round((float) width * tHeight / tWidth);
            }
            ViewGroup.LayoutParams imageParams = picture.getLayoutParams();
            imageParams.width = width;
            imageParams.height = imageHeight;

            pictureHeight = imageHeight;
            pictureWidth = width;

            RelativeLayout layout =(RelativeLayout)progressBar.getParent();
            // The picture's params object is also applied to the progress bar's parent layout, so
            // the overlay matches the picture's size.
            layout.setLayoutParams(imageParams);
        }
    }
}
