package com.gallevio.baselib.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a view that an adapter shows besides its items, such as a footer.
 */
public class ExtraViewHolder extends RecyclerView.ViewHolder {
    public ExtraViewHolder(View itemView) {
        super(itemView);
    }
}
