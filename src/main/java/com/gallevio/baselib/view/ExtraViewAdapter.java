/*
 * Wraps another RecyclerView adapter and can append one extra view as a final row after its items.
 * Positions inside the wrapped adapter's count are passed through to it unchanged. The extra row
 * uses view type -3000 and an ExtraViewHolder built around the stored view. The constructor
 * registers an observer on the wrapped adapter that repeats each change notification on the
 * wrapper, and unregisterObserver removes that registration. Holder lifecycle callbacks reach the
 * wrapped adapter only when the holder is an instance of the holder class read from that adapter's
 * generic superclass.
 */
package com.gallevio.baselib.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gallevio.baselib.common.ExtraViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Every call that is not about the extra row is delegated to the wrapped adapter.
 */
final class ExtraViewAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final T adapter;
    /**
     * Resolved once in the constructor. For example, an adapter declared as extending
     * Adapter<MyHolder> yields MyHolder. Otherwise it falls back to RecyclerView.ViewHolder, which
     * matches every holder.
     */
    private final Class<? extends RecyclerView.ViewHolder> viewHolderClass;
    /**
     * Null means there is no extra row. A non-null view adds exactly one position after the
     * wrapped items.
     */
    private View extraView;
    private RecyclerView.AdapterDataObserver dataObserver;

    public ExtraViewAdapter(T t) {
        this.adapter = t;
        // Only the direct superclass is inspected. An adapter that extends a non-generic
        // intermediate subclass therefore gets the fallback class.
        Type type = this.adapter.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type checkedType = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A type argument that is a type variable or a parameterized type is not a Class, so
            // the fallback is used.
            if (checkedType instanceof Class) {
                this.viewHolderClass = (Class) checkedType;
            } else {
                this.viewHolderClass = RecyclerView.ViewHolder.class;
            }
        } else {
            this.viewHolderClass = RecyclerView.ViewHolder.class;
        }
        // Wrapped positions are identical to wrapper positions because the extra row always comes
        // after them. Each range can therefore be forwarded without shifting.
        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
            public final void onChanged() {
                super.onChanged();
                ExtraViewAdapter.this.notifyDataSetChanged();
            }

            @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                ExtraViewAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
            public final void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                ExtraViewAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
            public final void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                ExtraViewAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Only a single move from fromPosition to toPosition is reported on the wrapper,
                // whatever itemCount is.
                ExtraViewAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        };
        // Registering here means changes to the wrapped adapter are mirrored from the moment the
        // wrapper exists.
        t.registerAdapterDataObserver(this.dataObserver);
    }

    public final boolean isExtraView(View view) {
        return this.extraView == view;
    }

    /**
     * No notification is sent. The item count changes by one the next time RecyclerView queries
     * getItemCount.
     */
    public final void setExtraView(View view) {
        this.extraView = view;
    }

    public final void clearExtraView() {
        this.extraView = null;
    }

    public final void unregisterObserver() {
        // Called when the wrapper is discarded, so that the wrapped adapter stops referring to it
        // through the observer.
        if (this.dataObserver != null && this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this.dataObserver);
        }
    }

    // Positions past the wrapped adapter's items use view type -3000 for the extra view
    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final int getItemViewType(int position) {
        // Example: with 5 wrapped items and an extra view, positions 0 to 4 keep their own types
        // and position 5 returns -3000. The wrapped adapter's own types must differ from -3000,
        // because onCreateViewHolder routes on that value alone.
        return position < this.adapter.getItemCount() ? this.adapter.getItemViewType(position) : -3000;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -3000) {
            // The holder is built around whatever extraView holds at creation time. The parent
            // view is not used for this row.
            return new ExtraViewHolder(this.extraView);
        }
        return this.adapter.onCreateViewHolder(parent, viewType);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The extra row is skipped because its view arrives already built and has no data to bind.
        if (position < this.adapter.getItemCount()) {
            this.adapter.onBindViewHolder(holder, position);
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Example: 5 wrapped items plus a set extra view gives 6; with extraView null it gives 5.
        return this.adapter.getItemCount() + (this.extraView != null ? 1 : 0);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The isInstance check keeps holders of another type, such as the extra row's, away from
        // the wrapped adapter's typed override, which could otherwise throw ClassCastException.
        // With the fallback class, every holder passes.
        if (this.viewHolderClass.isInstance(holder)) {
            this.adapter.onViewRecycled(this.viewHolderClass.cast(holder));
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (this.viewHolderClass.isInstance(holder)) {
            return this.adapter.onFailedToRecycleView(this.viewHolderClass.cast(holder));
        }
        // Holders the wrapped adapter does not own get the default framework answer.
        return super.onFailedToRecycleView(holder);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (this.viewHolderClass.isInstance(holder)) {
            this.adapter.onViewAttachedToWindow(this.viewHolderClass.cast(holder));
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (this.viewHolderClass.isInstance(holder)) {
            this.adapter.onViewDetachedFromWindow(this.viewHolderClass.cast(holder));
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Attach and detach are forwarded unconditionally, so the wrapped adapter sees the same
        // RecyclerView as the wrapper.
        this.adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
