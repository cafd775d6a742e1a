/*
 * Runs the editor's filter panel, which has three stages: a pack is picked in the pack list, a
 * filter in the pack's filter list, and a strength on the bar. Picking a pack fills the filter
 * list. Picking a filter, or releasing the bar, calls apply, which builds the filter on a worker
 * thread. The result is then set on the photo view on the main thread as a two-step group: the
 * full-strength filter, then a blend back toward the untouched photo. Resource events trigger a
 * reload of the cached catalogue, and the fetched list comes back through the main-thread handler.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.resources.ResourceEntry;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;
import com.gallevio.imagelib.resources.filter.FilterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import rx.Subscription;

/**
 * The editor's filter panel: the pack list, the filters of the picked pack and their strength
 * (0 to 100). A picked filter is applied to the photo in a GPUImageView; the panel takes no touches
 * while it builds the filter. The pack list is fetched again whenever a pack is downloaded or deleted.
 */
public class FilterProcessPanel implements FilterSelectionListener, SeekBarChangeListener {
    /**
     * Bound to the main looper, so pack lists fetched elsewhere reach the list view on the UI
     * thread; only message code 1, whose obj is a FilterGroupList, is acted on, and other codes
     * are dropped.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                groupList.showGroups((FilterGroupList) msg.obj);
            }
        }
    };
    /**
     * Cleared when a build starts and set again on the main thread once the new filter is on the
     * photo view.
     */
    boolean touchEnabled = true;

    private final FilterProcessLayout layout;
    final FilterListView groupList;
    final ListView filterList;
    final RangeSeekBar strengthBar;
    private final GPUImageView photoView;
    private final Bitmap photo;
    private final Subscription packChanges;
    /**
     * Index-aligned with the rows of filterList, because the item click listener looks up
     * filters.get(position).
     */
    private List<IFilterInfo> filters = new ArrayList<>();
    private IFilterInfo filter;
    /**
     * Last value reported by the bar, 0..100; it is read only when apply runs.
     */
    private int strength = 100;

    public FilterProcessPanel(Context context, GPUImageView photoView, Bitmap photo) {
        this.photoView = photoView;
        this.photo = photo;
        layout = new FilterProcessLayout(this, context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lists = new LinearLayout(context);
        groupList = new FilterListView(context, null);
        groupList.setFilterSelectionListener(this);
        filterList = new ListView(context);
        // The group argument is null here; onFilterItemClicked uses only the info.
        filterList.setOnItemClickListener((parent, view, position, id) -> onFilterItemClicked(null, filters.get(position), position));
        lists.addView(groupList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lists.addView(filterList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        strengthBar = new RangeSeekBar(0, 100, context);
        strengthBar.setProgress(strength);
        strengthBar.setOnSeekBarChangeListener(this);
        column.addView(lists, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(strengthBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(column);
        // Any resource event, such as a pack downloaded or deleted, refetches the pack list;
        // release ends this subscription.
        packChanges = EventBus.getInstance().observe(ResourceEntry.class).subscribe(entry -> reload());
        // Mode 1 asks the server, while reload uses mode 2, the cached catalogue.
        groupList.load();
    }

    public View getView() {
        return layout;
    }

    public void release() {
        packChanges.unsubscribe();
    }

    void reload() {
        FilterDownloadManager.getInstance().fetchResources(2, 0, 0, true, FilterGroupList.class, new FilterProcessCallback(this, (byte) 0));
    }

    @Override
    public void onFilterSelected(int index, String name, FilterGroupInfo groupInfo) {
        // For a cloud pack, the infos from FilterUtils come first; if they are null, or the pack
        // is not cloud data, the group's own list is used, and an empty list if that is null too.
        IFilterInfo[] infos = groupInfo.isCloudData() ? FilterUtils.getInfos(groupInfo) : null;
        filters = infos != null ? java.util.Arrays.asList(infos)
                : groupInfo.getFilterInfoList() != null ? groupInfo.getFilterInfoList() : new ArrayList<IFilterInfo>();
        List<String> names = new ArrayList<>();
        for (IFilterInfo info : filters) {
            names.add(info.getName(layout.getContext()));
        }
        // Rows are built in the order of filters, which keeps each position matching its info.
        filterList.setAdapter(new ArrayAdapter<>(layout.getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onFilterItemClicked(FilterGroupInfo groupInfo, IFilterInfo filterInfo, int index) {
        filter = filterInfo;
        apply();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(RangeSeekBar seekBar, int value) {
        // Only stores the value, so dragging does not rebuild the filter at every step;
        // onStopTracking applies it once.
        strength = value;
    }

    @Override
    public void onStartTracking() {
    }

    @Override
    public void onStopTracking() {
        if (filter != null) {
            apply();
        }
    }

    /** Builds the filter off the main thread and shows the photo through it, refusing touches meanwhile. */
    private void apply() {
        touchEnabled = false;
        // Filter and mix are captured before the thread starts, so a pick or drag made during the
        // build does not change this build.
        final IFilterInfo chosen = filter;
        // Share of the original photo in the blend: strength 100 gives 0, the filter alone, and
        // strength 30 gives 0.7, so the result is 70% photo and 30% filtered.
        final float mix = 1f - strength / 100f;
        new Thread(() -> {
            // Built at full strength, so only the blend with the original below applies the strength.
            final GPUImageFilter built = buildFilter(chosen, 100);
            handler.post(() -> {
                // GPUImage's alpha blend mixes its second input, the photo, over the filtered
                // frame by mix.
                GPUImageAlphaBlendFilter original = new GPUImageAlphaBlendFilter(mix);
                original.setBitmap(photo);
                List<GPUImageFilter> steps = new ArrayList<>();
                steps.add(built);
                steps.add(original);
                photoView.setVisibility(View.VISIBLE);
                photoView.setFilter(new GPUImageFilterGroup(steps));
                touchEnabled = true;
            });
        }, "FilterProcessPanel").start();
    }

    /**
     * The GPUImage filters a cloud filter's files name, each built as the camera builds it
     * (CameraFilterManager.createChainFilter) at the given strength, in its plugin's order or its
     * chain's; a built-in filter, or the original, leaves the photo as it is.
     */
    GPUImageFilter buildFilter(IFilterInfo info, int strength) {
        // Anything that is not a cloud filter, including null, becomes a pass-through filter.
        if (!(info instanceof CloudFilterInfo)) {
            return new GPUImageFilter();
        }
        CloudFilterInfo cloud = (CloudFilterInfo) info;
        // Copied so that putting the extras first does not change the info's own entries.
        List<Map<String, String>> steps = new ArrayList<Map<String, String>>(cloud.entries);
        if (cloud.extras != null) {
            Map<String, String> extras = new HashMap<>();
            for (String key : cloud.extras.keySet()) {
                extras.put(key, cloud.extras.getString(key));
            }
            steps.add(0, extras);
        }
        // A fresh manager has rotation NORMAL and no flips, so pack textures are applied upright.
        CameraFilterManager builder = new CameraFilterManager(layout.getContext());
        List<GPUImageFilter> filters = new ArrayList<>();
        for (Map<String, String> step : steps) {
            for (Map.Entry<String, String> file : step.entrySet()) {
                // The strength only matters for "normal" texture blends; files that cannot be
                // read, or unknown keys, yield null and are skipped.
                GPUImageFilter filter = builder.createChainFilter(cloud, file.getKey(), file.getValue(), strength);
                if (filter != null) {
                    filters.add(filter);
                }
            }
        }
        // No usable files gives a pass-through, one file gives its filter alone, and more than one
        // are chained in a group.
        return filters.isEmpty() ? new GPUImageFilter() : filters.size() == 1 ? filters.get(0) : new GPUImageFilterGroup(filters);
    }
}
