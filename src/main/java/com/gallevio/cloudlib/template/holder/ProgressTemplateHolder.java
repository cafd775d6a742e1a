/*
 * Holder for a template cell that shows the preview image, download progress and camera badge.
 * findViews fills the inherited and own view fields. bind then sizes the image from the template's
 * aspect ratio and loads it with Glide, either from a local resource or from a URL. It also sets
 * the progress overlay and downloaded label from the template's progress. setButtonState maps a
 * download status to the label's visibility and enabled state. bind also hands this holder's
 * progress bar to the template.
 */
package com.gallevio.cloudlib.template.holder;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.baselib.view.IconFontTextView;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.TemplateParser;
import com.gallevio.cloudlib.template.adapter.TemplateStatus;

public final class ProgressTemplateHolder extends BaseTemplateHolder {
    public View imageGroup;
    public ProgressBar progressBar;

    public ImageView cameraIcon;

    public ImageView hotIcon;

    public ImageView hotNewIcon;

    public ProgressTemplateHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected final void findViews(View itemView) {
        imageGroup = itemView.findViewById(R.id.template_image_group);
        imageView = (ImageView) itemView.findViewById(R.id.template_pic);
        downloadedText = (TextView) itemView.findViewById(R.id.template_downloaded);
        optionsButton = (IconFontTextView) itemView.findViewById(R.id.template_options_btn);
        progressBar = (ProgressBar) itemView.findViewById(R.id.template_progress_bar);
        cameraIcon = (ImageView) itemView.findViewById(R.id.template_camera);
        hotIcon = (ImageView) itemView.findViewById(R.id.template_hot);
        hotNewIcon = (ImageView) itemView.findViewById(R.id.template_hot_new);
        placeHolder = itemView.findViewById(R.id.place_holder);
    }

    /**
     * Both clickable views carry the adapter position as their tag, so one shared listener can
     * tell the rows apart.
     */
    public final void bind(TemplateInfo info, int imgWidth, Rect delegateBounds, boolean hideProgressBar, View.OnClickListener clickListener, int position) {
        int width = imgWidth;
        long templateId = info.getId();
        String imgUrl = info.logoUrl;
        // Height keeps the template's aspect ratio at the given width. For example, width 300 with
        // a 600x800 template gives round(300*800/600) = 400.
        int height = Math.round((float) width * info.getHeight() / info.getWidth());

        imageGroup.setOnClickListener(clickListener);
        optionsButton.setOnClickListener(clickListener);
        imageGroup.setTag(position);
        optionsButton.setTag(position);
        // When delegateBounds is null, the parent's current touch delegate is left alone.
        // Otherwise the parent routes touches inside delegateBounds to the options button.
        if (delegateBounds != null) {
            ((View) optionsButton.getParent()).setTouchDelegate(new TouchDelegate(delegateBounds, optionsButton));
        }

        //init image size
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The image's layout params object is changed in place. The same object is also given to
        // the progress wrapper below, so the overlay gets the image's size.
        params.width = width;
        params.height = height;

        // The place holder is shown before every load, because a recycled holder may have hidden
        // it for its previous item. PlaceHolderListener hides it again once the bitmap is ready.
        placeHolder.setVisibility(View.VISIBLE);
        //load image
        if (TemplateParser.isLocalTemplate(templateId)) {
            if (itemView.getContext() != null) {
                // Local templates load from TemplateManager's resource map, keyed by template id,
                // with no disk cache strategy given. override decodes the image at the cell size.
                Glide.with(itemView.getContext())
                        .load(TemplateManager.getInstance().getLocalImageResources().get(templateId))
                        .asBitmap()
                        .format(ImageLoadConfig.getDefaultOption())
                        .override(width, height)
                        .listener(new PlaceHolderListener(this))
                        .into(imageView);
            }
        } else {
            if (itemView.getContext() != null) {
                // Remote images use DiskCacheStrategy.SOURCE, which caches the downloaded original
                // data on disk.
                Glide.with(itemView.getContext())
                        .load(imgUrl)
                        .asBitmap()
                        .format(ImageLoadConfig.getDefaultOption())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(width, height)
                        .listener(new PlaceHolderListener(this))
                        .into(imageView);
            }
        }

        //set progress bar state
        if (!hideProgressBar && info != null) {
            RelativeLayout progressWrapper = (RelativeLayout) progressBar.getParent();
            progressWrapper.setLayoutParams(params);

            if (progressBar.getTag() == null
                    || info.getId() != ((Long) progressBar.getTag()).longValue()) {
                // The tag records the id of the template this bar currently shows.
                progressBar.setTag(info.getId());
            }
            int progress = info.getProgress();
            // The template is given this holder's bar. Progress 0 and 100 both hide the overlay
            // and differ only in the label state. Any other value, for example 40, shows the bar
            // at that value and disables the label.
            info.setProgressBar(progressBar);
            if (progress == 0) {
                progressWrapper.setVisibility(View.GONE);
                setButtonState(downloadedText, TemplateStatus.UNDOWNLOAD);
            } else if (progress == 100) {
                progressWrapper.setVisibility(View.GONE);
                setButtonState(downloadedText, TemplateStatus.DOWNLOADED);
            } else {
                progressBar.setProgress(progress);
                progressWrapper.setVisibility(View.VISIBLE);
                setButtonState(downloadedText, TemplateStatus.DOWNLOADING);
            }
        }

        //set camera icon
        if (info.isCameraTemplate() && info.isCameraAvailable()) {
            cameraIcon.setVisibility(View.VISIBLE);
        } else {
            cameraIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A null button returns at once, and a status not matched below leaves the button unchanged.
     * DOWNLOADED only hides the button and keeps its enabled state.
     */
    public static void setButtonState(TextView button, int status) {
        if (button == null) {
            return;
        }
        if (status == TemplateStatus.UNDOWNLOAD) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        } else if (status == TemplateStatus.DOWNLOADING) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(false);
        } else if (status == TemplateStatus.DOWNLOADED) {
            button.setVisibility(View.GONE);
        }
    }
}
