/*
 * Shows two groups of store resources in one RecyclerView, primary items first and secondary items
 * after, each row inflated from the same layout into a ManagerItemViewHolder. Binding maps a flat
 * position onto the two lists and gives the holder a position type. The adapter registers itself
 * as each holder's click listener, so clicks, downloads and deletes reach the single listener set
 * from outside. updateItems replaces both lists together and refreshes the whole view.
 */
package com.gallevio.photogrid.store.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photogrid.lite.R;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.store.ui.holder.ManagerItemViewHolder;
import com.gallevio.photogrid.store.ui.holder.ResourceClickListener;

import java.util.ArrayList;
import java.util.List;

public final class StoreManagerAdapter extends RecyclerView.Adapter implements ResourceClickListener {
    /**
     * Primary rows occupy positions 0 to primaryItems.size() - 1; secondary rows follow directly
     * after them.
     */
    private List<BaseResourcesInfo> primaryItems = new ArrayList<>();
    private List<BaseResourcesInfo> secondaryItems = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private ResourceClickListener listener;

    public StoreManagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.store_manager_item_layout, parent, false);
        return new ManagerItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        byte type;
        // A position past the primary list indexes the secondary list after subtracting the
        // primary count; an out-of-range position binds null.
        BaseResourcesInfo item = position >= 0 && position < getItemCount() ?
                (position < primaryItems.size() ? primaryItems.get(position) : secondaryItems.get(position - primaryItems.size())) : null;
        // 1: first primary item, 2: other primary items, 3: first secondary item, 4: other secondary items
        if (position == 0 && primaryItems.size() > 0) {
            // Example with 2 primary and 3 secondary items: position 0 gets 1, 1 gets 2, 2 gets 3,
            // and 3 and 4 get 4. With no primary items, position 0 fails the first test and gets
            // 3.
            type = 1;
        } else if (position > 0 && position < primaryItems.size()) {
            type = 2;
        } else if (position == primaryItems.size()) {
            type = 3;
        } else {
            type = 4;
        }
        ManagerItemViewHolder itemViewHolder = (ManagerItemViewHolder) holder;
        // Holders report to the adapter, which forwards to the current outer listener, so
        // replacing that listener also affects rows already bound.
        itemViewHolder.setListener(this);
        itemViewHolder.bind(item, type);
    }

    @Override
    public int getItemCount() {
        return primaryItems.size() + secondaryItems.size();
    }

    public void updateItems(List<BaseResourcesInfo> first, List<BaseResourcesInfo> second) {
        // A null for either list leaves both lists and the view unchanged.
        if (first == null || second == null) return;
        this.primaryItems.clear();
        this.secondaryItems.clear();
        // Entries are copied into the adapter's own lists, so later changes to the caller's lists
        // do not show until the next update.
        this.primaryItems.addAll(first);
        this.secondaryItems.addAll(second);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseResourcesInfo info) {
        // Without a listener the event is dropped.
        if (listener != null) {
            listener.onItemClick(info);
        }
    }

    @Override
    public void onItemDownload(BaseResourcesInfo info) {
        if (listener != null) {
            listener.onItemDownload(info);
        }
    }

    @Override
    public void onItemDelete(BaseResourcesInfo info) {
        if (listener != null) {
            listener.onItemDelete(info);
        }
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<BaseResourcesInfo> getSecondaryItems() {
        return secondaryItems;
    }

    public void setListener(ResourceClickListener listener) {
        this.listener = listener;
    }
}
