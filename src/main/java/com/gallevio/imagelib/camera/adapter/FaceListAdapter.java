/*
 * Binds each sticker of one page to a grid cell, preferring a bundled icon over a remote logo, and
 * tracks downloads by cell position. Callers mark a position as downloading, update the shared
 * progress field, then mark it downloaded, which rebinds that one cell. selectedId decides which
 * cell is drawn selected. Clicks go to the listener set with setOnItemClickListener.
 */
package com.gallevio.imagelib.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.imagelib.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of the sticker picker: a cell per sticker with its icon, a download mark while it is
 * not on the device, a progress bar while it downloads and a frame when it is the chosen one.
 */
public class FaceListAdapter<T extends BaseResourcesInfo> extends RecyclerView.Adapter<FaceListAdapter.Holder> {
    private final Context context;
    private final List<T> stickers;
    /**
     * Holds positions, not sticker ids, so the marks only stay right while the list keeps its
     * order.
     */
    private final Set<Integer> downloading = new HashSet<>();
    private OnStickerItemClickListener listener;
    /** The numeric id of the chosen sticker, 0 for none. */
    public int selectedId;
    /** The progress of the running download, 0 to 100. */
    public int progress;

    public FaceListAdapter(Context context, List<T> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public T getSticker(int position) {
        return stickers.get(position);
    }

    /** No cell spans the whole row. */
    public boolean isFullSpan(int position) {
        return false;
    }

    public void markDownloading(int position) {
        // Only records the mark; the cell shows its progress bar the next time it is bound.
        downloading.add(position);
    }

    public void markDownloaded(int position) {
        // Set has only remove(Object), so the int is boxed and the matching position is removed.
        downloading.remove(position);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnStickerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.face_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        T sticker = stickers.get(position);
        if (sticker.nativeIconId != 0) {
            // Cancels any Glide load still pending on a recycled cell, so it cannot replace the
            // bundled icon when it finishes.
            Glide.clear(holder.icon);
            holder.icon.setImageResource(sticker.nativeIconId);
        } else if (!TextUtils.isEmpty(sticker.logoUrl)) {
            Glide.with(context).load(sticker.logoUrl).into(holder.icon);
        }
        boolean loading = downloading.contains(position);
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Every downloading cell shows the same shared progress value.
        holder.progressBar.setProgress(progress);
        // The download mark and the progress bar never show together: a downloading cell hides the
        // mark even while its state still needs a download.
        holder.downloadMark.setVisibility(!loading && sticker.archieveState == BaseResourcesInfo.RESOURCE_STATE_NEED_DOWNLOAD ? View.VISIBLE : View.GONE);
        // Compared as text, so a selectedId of 12 selects the sticker whose id is "12".
        holder.itemView.setSelected(String.valueOf(selectedId).equals(sticker.id));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so a cell that moved reports where it is
                // now; RecyclerView gives -1 if the cell is no longer in the adapter.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ProgressBar progressBar;
        final View downloadMark;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.face_sticker_icon);
            progressBar = view.findViewById(R.id.download_progressbar);
            downloadMark = view.findViewById(R.id.gallevio_imagelib_faceSticker_download_ico);
        }
    }
}
