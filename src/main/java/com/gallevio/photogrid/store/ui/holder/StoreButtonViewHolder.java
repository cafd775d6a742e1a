/*
 * Binds a store resource to a banner with a new badge and two buttons, exactly one of which is
 * shown depending on whether the resource is downloaded. Every clickable view carries the resource
 * info, so a single click listener passed in can tell which resource was tapped.
 */
package com.gallevio.photogrid.store.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.photogrid.lite.R;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.resources.ResourceStatus;

public final class StoreButtonViewHolder extends ResourceViewHolder {
    private ImageView banner;
    private View newBadge;
    private View itemButton;
    private View downloadedButton;

    public StoreButtonViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews(View itemView) {
        // UI Elements
        banner = (ImageView) findItemView(R.id.store_item_banner);
        newBadge = findItemView(R.id.store_is_new);
        itemButton = findItemView(R.id.store_item_btn);
        downloadedButton = findItemView(R.id.store_downloaded_btn);
    }

    @Override
    public void bind(BaseResourcesInfo info, String imageUrl,
            View.OnClickListener clickListener) {
        // A null info returns before any view is touched, so a recycled row keeps its previous
        // content.
        if (info == null) return;
        // The tags let one shared click listener identify the resource behind the banner or either
        // button; the banner under its id, as Glide owns its plain tag.
        banner.setTag(R.id.store_item_banner, info);
        banner.setOnClickListener(clickListener);
        newBadge.setVisibility(ResourceStatus.isNew(info) ? View.VISIBLE : View.GONE);
        itemButton.setTag(info);
        itemButton.setOnClickListener(clickListener);
        downloadedButton.setTag(info);
        downloadedButton.setOnClickListener(clickListener);

        // Only one of the two buttons is visible at a time, and the same listener handles both.
        if (ResourceStatus.isDownloaded(info)) {
            itemButton.setVisibility(View.GONE);
            downloadedButton.setVisibility(View.VISIBLE);
        } else {
            itemButton.setVisibility(View.VISIBLE);
            downloadedButton.setVisibility(View.GONE);
        }

        // The image is requested after all state is set, so the rest of the row appears before the
        // banner loads.
        loadImage(banner, imageUrl);
    }
}
