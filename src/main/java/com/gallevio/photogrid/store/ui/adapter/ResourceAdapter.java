/*
 * Shows a list of resources as cells, choosing one of four cell types per item: templates by
 * whether they are paid, all others by whether they are face stickers. Both template types share
 * one inflated layout but get different holders. The adapter passes itself to every holder through
 * bind as the click listener, and onClick finds the clicked item from the view's tag and routes it
 * to the primary or secondary action of the listener set by the owner.
 */
package com.gallevio.photogrid.store.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.photogrid.resources.ResourceStatus;
import com.gallevio.photogrid.store.ui.holder.ResourceViewHolder;
import com.gallevio.photogrid.store.ui.holder.StoreButtonViewHolder;
import com.gallevio.photogrid.store.ui.holder.StoreItemViewHolder;
import com.gallevio.photogrid.store.ui.holder.TemplateProgressViewHolder;
import com.gallevio.photogrid.store.ui.holder.TemplateViewHolder;
import com.photogrid.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's grid of resources: a pack with its title and price button, a face sticker with its
 * button alone, a paid template with its price and any other template with its download progress.
 * A click on a cell is the item's primary action, one on its "downloaded" button the secondary.
 */
public class ResourceAdapter<T extends BaseResourcesInfo> extends RecyclerView.Adapter<ResourceViewHolder> implements View.OnClickListener {
    /**
     * The view types returned by getItemViewType and turned into holders by onCreateViewHolder.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_BUTTON = 1;
    static final int TYPE_TEMPLATE = 2;
    static final int TYPE_TEMPLATE_PROGRESS = 3;

    private final LayoutInflater inflater;
    /**
     * Read once from resources and passed to both template holders at bind time.
     */
    private final int templateWidth;
    /**
     * Its own list: setItems copies into it, so a caller clearing its source list does not change
     * what is shown until the next setItems.
     */
    private final List<T> items = new ArrayList<>();
    private ItemActionListener<T> listener;

    public ResourceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        templateWidth = context.getResources().getDimensionPixelSize(R.dimen.store_template_width);
    }

    public void setItems(List<? extends T> items) {
        this.items.clear();
        this.items.addAll(items);
        // A full refresh; every visible cell is rebound with the new items.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<T> getItems() {
        return items;
    }

    public void setListener(ItemActionListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T info = items.get(position);
        if (info instanceof TemplateInfo) {
            // The template check comes first, so a TemplateInfo never gets the sticker or item
            // types, whatever its kind.
            return ResourceUtils.isPaidResource(info) ? TYPE_TEMPLATE : TYPE_TEMPLATE_PROGRESS;
        }
        return info.resourceKind == BaseResourcesInfo.RESOURCE_KIND_FACESTICKER ? TYPE_BUTTON : TYPE_ITEM;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEMPLATE || viewType == TYPE_TEMPLATE_PROGRESS) {
            View view = inflater.inflate(R.layout.store_template_item_layout, parent, false);
            return viewType == TYPE_TEMPLATE ? new TemplateViewHolder(view) : new TemplateProgressViewHolder(view);
        }
        if (viewType == TYPE_BUTTON) {
            return new StoreButtonViewHolder(inflater.inflate(R.layout.store_button_item_layout, parent, false));
        }
        return new StoreItemViewHolder(inflater.inflate(R.layout.store_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {
        T info = items.get(position);
        // Only the template holders take the width, and only the item holder gets a title; a
        // button holder receives nothing beyond bind.
        if (holder instanceof TemplateViewHolder) {
            ((TemplateViewHolder) holder).setImageWidth(info, templateWidth);
        } else if (holder instanceof TemplateProgressViewHolder) {
            ((TemplateProgressViewHolder) holder).setImageWidth(info, templateWidth);
        } else if (holder instanceof StoreItemViewHolder) {
            ((StoreItemViewHolder) holder).setTitle(ResourceStatus.displayName(info));
        }
        // Passing this makes onClick below the click handler of every cell.
        holder.bind(info, info.logoUrl, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The clicked view carries its item as its tag; a banner, whose tag is Glide's, under its id. */
    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        // Clicks that come before setListener is called are dropped.
        if (listener == null) {
            return;
        }
        // For example, a click on the "downloaded" button reads its plain tag and becomes a
        // secondary action; a banner click reads the tag stored under the banner id and becomes a
        // primary action.
        T info = (T) (view.getId() == R.id.store_item_banner ? view.getTag(R.id.store_item_banner) : view.getTag());
        if (view.getId() == R.id.store_downloaded_btn) {
            listener.onSecondaryAction(info);
        } else {
            listener.onPrimaryAction(info);
        }
    }
}
