/*
 * Binds a cloud template to a card with a preview image and either a price label or a download
 * label, chosen from the template's download, paid and locked state. The preview loads at the size
 * computed by setImageWidth, behind a placeholder that is hidden when the image arrives and shown
 * again if loading fails. setImageWidth should run before bind so the Glide override uses the
 * right size.
 */
package com.gallevio.photogrid.store.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.photogrid.lite.R;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;

public final class TemplateViewHolder extends ResourceViewHolder {
    private ImageView picture;
    private View imageGroup;
    private TextView priceText;
    private TextView downloadedText;
    /**
     * Package-visible and read from the Glide callbacks after bind returns.
     */
    View placeHolder;

    /**
     * Both stay 0 until setImageWidth sets them.
     */
    private int pictureWidth;
    private int pictureHeight;

    public TemplateViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews(View itemView) {
        imageGroup = itemView.findViewById(R.id.template_image_group);
        picture = (ImageView) itemView.findViewById(R.id.template_pic);
        priceText = (TextView) itemView.findViewById(R.id.template_price);
        downloadedText = (TextView) itemView.findViewById(R.id.template_downloaded);
        placeHolder = itemView.findViewById(R.id.place_holder);
    }

    @Override
    public void bind(BaseResourcesInfo info, String imageUrl,
            View.OnClickListener clickListener) {
        if (info == null || !(info instanceof TemplateInfo)) return;
        final TemplateInfo templateInfo = (TemplateInfo) info;
        final boolean alreadyDownloaded = TemplateManager.getInstance().isDownloaded(templateInfo);
        // Not downloaded and either free or locked shows the price, using the template's local
        // price text.
        if (!alreadyDownloaded && (!ResourceUtils.isPaidResource(templateInfo) || ResourceUtils.isLockedResource(templateInfo))) {
            downloadedText.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(templateInfo.localPrice);
        } else {
            priceText.setVisibility(View.GONE);
            // Reached when the template is downloaded or is paid and unlocked. Example: downloaded
            // hides both labels, while paid, unlocked and not downloaded shows the download label.
            downloadedText.setVisibility(alreadyDownloaded ? View.GONE : View.VISIBLE);
        }

        imageGroup.setTag(templateInfo);
        imageGroup.setOnClickListener(clickListener);
        // Shown again on each bind so a recycled card hides its previous picture until the new one
        // is ready.
        placeHolder.setVisibility(View.VISIBLE);
        loadImage(picture, imageUrl);
    }

    @Override
    public void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(AppContext.getContext()).load(imageUrl).asBitmap()
                .override(pictureWidth, pictureHeight).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate().format(ImageLoadConfig.getDefaultOption()).listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (placeHolder != null) {
                    placeHolder.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                if (placeHolder != null) {
                    placeHolder.setVisibility(View.VISIBLE);
                }
                // Returning false leaves Glide's own failure handling in place after the
                // placeholder is restored.
                return false;
            }
        }).into(imageView);
    }

    public void setImageWidth(BaseResourcesInfo info, int width) {
        if (info instanceof TemplateInfo) {
            TemplateInfo templateInfo = (TemplateInfo) info;
            int tWidth = templateInfo.getPreviewWidth();
            int tHeight = templateInfo.getPreviewHeight();
            int imageHeight = width;
            if (tWidth > 0 && tHeight > 0) {
                // Keeps the preview's aspect ratio; a width of 300 with a 400 by 200 preview gives
                // a height of 150. Unknown preview sizes give a square.
                imageHeight = Math.round((float) width * tHeight / tWidth);
            }
            ViewGroup.LayoutParams imageParams = picture.getLayoutParams();
            imageParams.width = width;
            imageParams.height = imageHeight;

            pictureHeight = imageHeight;
            // Unlike the progress variant, only the picture is resized; no parent layout is
            // changed.
            pictureWidth = width;
        }
    }
}
