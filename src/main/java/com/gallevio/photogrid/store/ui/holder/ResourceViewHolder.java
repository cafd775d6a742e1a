/*
 * Base RecyclerView holder for store resource rows. The constructor keeps the item view and
 * immediately calls bindViews so subclasses can look up their child views, then bind fills them
 * from a resource, an image URL and a shared click listener. loadImage fetches the image with
 * Glide.
 */
package com.gallevio.photogrid.store.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.baselib.resources.BaseResourcesInfo;

public abstract class ResourceViewHolder extends RecyclerView.ViewHolder {
    private View itemView;

    public ResourceViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Runs inside the superclass constructor, before subclass field initializers; a subclass
        // field given an explicit initializer would overwrite what bindViews assigned.
        bindViews(itemView);
    }

    /**
     * findViewById on the item view, for subclasses
     */
    public final View findItemView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Bind required views here
     */
    protected abstract void bindViews(View itemView);

    /**
     * bind resource info, image url and click listener
     */
    public abstract void bind(BaseResourcesInfo info, String imageUrl, View.OnClickListener clickListener);

    public void loadImage(ImageView imageView, String imageUrl) {
        // An empty URL or a missing view skips the load and leaves whatever image the view already
        // shows.
        if (TextUtils.isEmpty(imageUrl) || imageView == null) return;
        Glide.with(this.itemView.getContext()).load(imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).format(ImageLoadConfig.getDefaultOption()).dontAnimate().into(imageView);
    }
}
