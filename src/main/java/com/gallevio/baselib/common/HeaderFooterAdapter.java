/*
 * Lays out the header views first, the wrapped adapter's items next and the footer views last, and
 * gives each header and footer its own view type. The observer registered in the constructor
 * shifts each change of the wrapped adapter by the header count until release() removes it. Header
 * and footer views are set once, when their holder is made. Adding or removing them notifies
 * nothing.
 */
package com.gallevio.baselib.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views before and footer views after the items of the adapter it wraps, and passes
 * the wrapped adapter's changes on.
 */
public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A header's view type is this base plus its index, and a footer's is FOOTER_TYPE plus its
     * index, so the wrapped adapter's own types must stay below HEADER_TYPE.
     */
    private static final int HEADER_TYPE = 0x40000000;
    private static final int FOOTER_TYPE = 0x50000000;

    private final T wrapped;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A moved range is passed on as a single item move, with both ends shifted by the
            // header count.
            notifyItemMoved(fromPosition + headers.size(), toPosition + headers.size());
        }
    };

    public HeaderFooterAdapter(T wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(observer);
    }

    public T getWrappedAdapter() {
        return wrapped;
    }

    public void addHeader(View view) {
        headers.add(view);
    }

    public void addFooter(View view) {
        footers.add(view);
    }

    public void removeFooter(View view) {
        footers.remove(view);
    }

    public boolean hasFooter(View view) {
        return footers.contains(view);
    }

    public void clearHeaders() {
        headers.clear();
    }

    public void clearFooters() {
        footers.clear();
    }

    /** Stops passing the wrapped adapter's changes on. */
    public void release() {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return headers.size() + wrapped.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 items and 1 footer: position 1 gives HEADER_TYPE + 1, position
        // 3 gives the wrapped type of item 1, and position 7 gives index 5 and so FOOTER_TYPE + 0.
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int index = position - headers.size();
        if (index < wrapped.getItemCount()) {
            return wrapped.getItemViewType(index);
        }
        return FOOTER_TYPE + index - wrapped.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footers are tested first because their base is the higher of the two.
        if (viewType >= FOOTER_TYPE) {
            return new RecyclerView.ViewHolder(detach(footers.get(viewType - FOOTER_TYPE))) { };
        }
        if (viewType >= HEADER_TYPE) {
            return new RecyclerView.ViewHolder(detach(headers.get(viewType - HEADER_TYPE))) { };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    /**
     * A view can have only one parent, so it is taken out of its old one before a new holder wraps
     * it.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only wrapped items are bound, at the position minus the header count.
        int index = position - headers.size();
        if (index >= 0 && index < wrapped.getItemCount()) {
            wrapped.onBindViewHolder(holder, index);
        }
    }
}
