package com.gallevio.photogrid.store.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.resources.ResourceStatus;
import com.photogrid.lite.R;

/**
 * A row of the manager list. Its position type says where it stands: 1 first and 2 other primary
 * (downloaded) items, which can be deleted; 3 first and 4 other secondary items, which can be
 * downloaded. A first item heads its group.
 */
public final class ManagerItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView header;
    private final TextView name;
    private final View downloadButton;
    private final View deleteButton;
    private ResourceClickListener listener;
    private BaseResourcesInfo info;

    public ManagerItemViewHolder(View itemView) {
        super(itemView);
        header = itemView.findViewById(R.id.store_manager_header);
        name = itemView.findViewById(R.id.store_manager_name);
        downloadButton = itemView.findViewById(R.id.store_manager_download);
        deleteButton = itemView.findViewById(R.id.store_manager_delete);
        itemView.setOnClickListener(v -> listener.onItemClick(info));
        downloadButton.setOnClickListener(v -> listener.onItemDownload(info));
        deleteButton.setOnClickListener(v -> listener.onItemDelete(info));
    }

    public void setListener(ResourceClickListener listener) {
        this.listener = listener;
    }

    public void bind(BaseResourcesInfo info, byte type) {
        this.info = info;
        boolean primary = type == 1 || type == 2;
        header.setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);
        header.setText(primary ? R.string.store_manager_downloaded : R.string.store_manager_more);
        name.setText(ResourceStatus.displayName(info));
        deleteButton.setVisibility(primary ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(primary ? View.GONE : View.VISIBLE);
    }
}
