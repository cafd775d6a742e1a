package com.gallevio.imagelib.filter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.ListView;

import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;

import java.util.ArrayList;

/**
 * The editor's list of filter packs: two new packs to download, the downloaded ones, the built-in
 * ones and the store. A pack on the device is picked; one still to download opens its detail dialog.
 */
public class FilterListView extends ListView {
    final FilterGroupAdapter adapter;
    private FilterSelectionListener listener;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new FilterGroupAdapter(new ArrayList<FilterGroupInfo>(), context);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> onGroupClicked(position));
    }

    public void setFilterSelectionListener(FilterSelectionListener listener) {
        this.listener = listener;
    }

    /** Fetches the catalogue (the cached one when the network fails) as the camera's pack list. */
    public void load() {
        load(1);
    }

    /** Mode 1 asks the server, 2 reads the cached catalogue (ResourceLoader.load). */
    void load(int mode) {
        FilterDownloadManager.getInstance().fetchResources(mode, 0, 0, true, FilterGroupList.class, new FilterListCallback(this, (byte) 0));
    }

    void showGroups(FilterGroupList groups) {
        adapter.updateGroups(groups);
        adapter.notifyDataSetChanged();
    }

    void onGroupClicked(int position) {
        FilterGroupInfo group = adapter.getGroupItem(position);
        FragmentActivity activity = (FragmentActivity) getContext();
        if (group.isStoreEntry()) {
            activity.startActivity(new Intent(activity, ImageLibrary.getInstance().getStoreActivityClass()));
        } else if (group.isCloudData() && !FilterDownloadManager.getInstance().isDownloaded(group)) {
            DialogFragment detail = FilterGroupDetailDialogFactory.createDetailDialog(activity, group, (byte) 0);
            if (detail != null) {
                detail.show(activity.getSupportFragmentManager(), "filter_group_detail");
            }
        } else {
            adapter.selectedGroup = group;
            adapter.notifyDataSetChanged();
            FilterStateUtil.clearRedDot((int) group.getId());
            if (listener != null) {
                listener.onFilterSelected(position, group.getNameText(getContext()), group);
            }
        }
    }
}
