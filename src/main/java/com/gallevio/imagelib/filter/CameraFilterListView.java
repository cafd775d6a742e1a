/*
 * Shows every selectable filter as one cell in a horizontal RecyclerView, built from two parallel
 * lists that hold, at the same index, each filter and the pack it came from. loadFilters adds the
 * built-in catalog at once and starts a fetch with a CameraFilterCallback for the downloaded
 * packs; addInstalledGroups appends the valid ones. Picking a cell updates selectedIndex, redraws
 * the cells and reports both the clicked item and the selection to the listener. A cell can be
 * picked by a click, by selectFilter, or by switchFilter stepping round the strip.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevio.imagelib.R;
import com.gallevio.imagelib.bitmap.BitmapProvider;
import com.gallevio.imagelib.bitmap.BitmapRequest;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;
import com.gallevio.imagelib.resources.filter.FilterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter strip: the built-in filters, then those of the downloaded packs, one cell
 * each. A cell picked, or a swipe on the preview to the next or previous one, tells the listener.
 */
public class CameraFilterListView extends LinearLayout {
    private final RecyclerView recyclerView;
    /**
     * Same length and order as entries: index i of both lists describes one cell.
     */
    private final List<FilterGroupInfo> entryGroups = new ArrayList<>();
    private final List<IFilterInfo> entries = new ArrayList<>();
    private FilterSelectionListener listener;
    private BitmapProvider bitmapProvider;
    /**
     * Starts at 0, so the first cell is drawn selected before anything is picked.
     */
    private int selectedIndex;

    public CameraFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new FilterAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(FilterSelectionListener listener) {
        this.listener = listener;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /** Shows the built-in filters at once and asks for the downloaded packs. */
    public void loadFilters() {
        FilterCatalog catalog = new FilterCatalog(2);
        for (int i = 0; i < catalog.groups.length; i++) {
            addGroup(catalog.groups[i], catalog.filters[i]);
        }
        FilterDownloadManager.getInstance().fetchResources(2, 0, 100, false, FilterGroupList.class, new CameraFilterCallback(this, (byte) 0));
    }

    /** The packs arrived: the installed ones are added after the filters shown. */
    static void addInstalledGroups(CameraFilterListView view, FilterGroupList groups) {
        for (FilterGroupInfo group : groups) {
            // Packs that FilterUtils does not accept are skipped.
            if (FilterUtils.isValid(group)) {
                view.addGroup(group, FilterUtils.getInfos(group));
            }
        }
    }

    private void addGroup(FilterGroupInfo group, IFilterInfo[] filters) {
        // A null or empty filter array adds nothing and triggers no redraw.
        if (filters == null || filters.length == 0) {
            return;
        }
        for (IFilterInfo filter : filters) {
            entryGroups.add(group);
            entries.add(filter);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Picks the cell at the index, as a click on it does. */
    public void selectFilter(int index) {
        // Also rejects -1, which a click on a cell that is no longer bound passes in.
        if (index < 0 || index >= entries.size()) {
            return;
        }
        selectedIndex = index;
        // Redraws all cells, so the old cell loses its selected state and the new one gains it.
        recyclerView.getAdapter().notifyDataSetChanged();
        if (listener != null) {
            listener.onFilterItemClicked(entryGroups.get(index), entries.get(index), index);
            listener.onFilterSelected(index, entries.get(index).getName(getContext()), entryGroups.get(index));
        }
    }

    /** Picks the filter after (forward) or before the given one, round the strip. */
    public void switchFilter(FilterGroupInfo group, IFilterInfo filter, boolean forward) {
        if (entries.isEmpty()) {
            return;
        }
        int index = entries.indexOf(filter);
        if (index < 0) {
            // A filter that is not in the strip steps from the current selection instead.
            index = selectedIndex;
        }
        // Backward adds size - 1 instead of subtracting 1, so the modulo stays non-negative: with
        // 5 entries, index 0 backward gives 4, and index 4 forward gives 0.
        selectFilter((index + (forward ? 1 : entries.size() - 1)) % entries.size());
    }

    public boolean isSwitching() {
        // True while the strip is being dragged or is settling after a fling or smooth scroll.
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    public void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so the listener only hears real changes, not repeated
        // calls with the same value.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && listener != null) {
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    private final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.camera_filter_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            IFilterInfo filter = entries.get(position);
            // A thumbnail from the provider wins; with no provider or no bitmap, the filter's own
            // icon is shown.
            Bitmap thumbnail = bitmapProvider != null ? bitmapProvider.loadBitmap(new BitmapRequest(filter)) : null;
            ImageView icon = holder.itemView.findViewById(R.id.camera_filter_icon);
            if (thumbnail != null) {
                icon.setImageBitmap(thumbnail);
            } else {
                icon.setImageDrawable(filter.getIcon(getContext()));
            }
            ((TextView) holder.itemView.findViewById(R.id.camera_filter_name)).setText(filter.getName(getContext()));
            holder.itemView.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(v -> selectFilter(holder.getAdapterPosition()));
        }
    }
}
