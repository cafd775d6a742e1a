/*
 * Switches among four catalogues through a radio group: showTab records the tab, clears the shared
 * items list and starts a fetch, and each fetch result replaces items only if its tab is still the
 * current one. showItems marks items found on the device as downloaded, splits them into
 * downloaded and others, and shows either the two-column cell grid or the manager list, depending
 * on the manage toggle. Clicks from cells and rows land in the listener methods, which download,
 * delete, or return a downloaded item through setResult. Resource bus events and template data
 * changes redraw through showItems too.
 */
package com.gallevio.photogrid.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.baselib.resources.ResourceEntry;
import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.baselib.resources.ResourceStore;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.task.DefaultTemplateListener;
import com.gallevio.cloudlib.template.task.TemplateActionResult;
import com.gallevio.cloudlib.template.task.TemplateEvent;
import com.gallevio.cloudlib.template.task.TemplateHandler;
import com.gallevio.cloudlib.template.task.TemplateRequest;
import com.gallevio.cloudlib.template.task.TemplateResult;
import com.gallevio.imagelib.filter.FilterGroupDetailDialogFactory;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerList;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;
import com.gallevio.imagelib.resources.music.MusicDownloadManager;
import com.gallevio.imagelib.resources.music.MusicInfoList;
import com.gallevio.photogrid.iab.IabUtils;
import com.gallevio.photogrid.resources.ResourceStatus;
import com.gallevio.photogrid.store.ui.adapter.ItemActionListener;
import com.gallevio.photogrid.store.ui.adapter.ResourceAdapter;
import com.gallevio.photogrid.store.ui.adapter.StoreManagerAdapter;
import com.gallevio.photogrid.store.ui.holder.ResourceClickListener;
import com.photogrid.lite.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The store screen: a tab for each catalogue (filter packs, face stickers, music, templates) showing
 * its items as cells or, managed, the downloaded ones followed by the others. A click on an item
 * downloads it through its catalogue (a filter pack through its detail dialog), unless it is locked;
 * on a downloaded item it hands the item back to the screen that opened the store. The intent's
 * "tab" picks the tab shown first.
 */
public class StoreActivity extends AppCompatActivity implements ItemActionListener<BaseResourcesInfo>, ResourceClickListener {
    /**
     * EXTRA_TAB is read from the starting intent to pick the first tab, and both extras are
     * written into the result intent of onItemClick.
     */
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_ID = "id";
    /**
     * These values are positions among the radio group's children, since the tab listener passes
     * indexOfChild; the buttons' order in the layout must match them.
     */
    static final int TAB_FILTERS = 0;
    static final int TAB_FACE_STICKERS = 1;
    static final int TAB_MUSIC = 2;
    static final int TAB_TEMPLATES = 3;
    /** The template server's list of new templates. */
    private static final int TEMPLATES_NEW = 160;

    /**
     * Items of the current tab only; emptied on every tab switch and refilled when that tab's
     * fetch or template load returns.
     */
    private final List<BaseResourcesInfo> items = new ArrayList<>();
    private ResourceAdapter<BaseResourcesInfo> cells;
    private StoreManagerAdapter manager;
    private RecyclerView list;
    private CompoundButton manage;
    private int tab;
    private TemplateHandler templates;
    private Subscription resourceChanges;

    /** Held here: the template handler keeps its listener only weakly. */
    private final DefaultTemplateListener templateListener = new DefaultTemplateListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onTemplatesLoaded(TemplateResult result) {
            // A template result is applied only while the templates tab is showing and only for
            // the new-templates list; the same type with data that is not a List gives the failure
            // toast instead.
            if (tab == TAB_TEMPLATES && result.type == TEMPLATES_NEW && result.data instanceof List) {
                items.clear();
                items.addAll((List<TemplateInfo>) result.data);
                showItems();
            } else if (tab == TAB_TEMPLATES && result.type == TEMPLATES_NEW) {
                toast(getString(R.string.cloud_common_load_failed));
            }
        }

        @Override
        public void onDataChanged(boolean silent) {
            // Redraws with the current items, so onDevice rechecks which templates are now
            // downloaded.
            showItems();
        }

        @Override
        public void onTemplateEvent(TemplateEvent event) {
            // 178 is the same action code that onItemDownload sends with a template, so this toast
            // follows a successful template download.
            if (event.type == 178 && event.success) {
                toast(getString(R.string.store_downloaded, ((TemplateInfo) event.data).packageName));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity);
        list = findViewById(R.id.store_list);
        manage = findViewById(R.id.store_manage);
        cells = new ResourceAdapter<>(this);
        cells.setListener(this);
        manager = new StoreManagerAdapter(this);
        manager.setListener(this);
        // Given the field listener, which this activity keeps alive for its whole life.
        templates = new TemplateHandler(templateListener);
        templates.setActivity(this);
        // Kept so onDestroy can unsubscribe; observeOn moves each event to the main thread because
        // showItems touches the views.
        resourceChanges = EventBus.getInstance().observe(ResourceEntry.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> showItems());
        // Toggling manage switches between the grid and the manager list inside showItems.
        manage.setOnCheckedChangeListener((button, checked) -> showItems());
        RadioGroup tabs = findViewById(R.id.store_tabs);
        // The tab index is the checked button's position among the group's children, not its view
        // id.
        tabs.setOnCheckedChangeListener((group, id) -> showTab(group.indexOfChild(group.findViewById(id))));
        // Checking a button fires the listener above, so the first showTab call happens here;
        // without the extra the filters tab is shown.
        tabs.check(tabs.getChildAt(getIntent().getIntExtra(EXTRA_TAB, TAB_FILTERS)).getId());
    }

    @Override
    protected void onDestroy() {
        // The bus subscription is ended before the template handler is released, so no late event
        // redraws this activity after it is gone.
        resourceChanges.unsubscribe();
        templates.release();
        super.onDestroy();
    }

    private ResourceStore<?> store() {
        // Any tab other than filters and face stickers gets the music manager, so the template
        // paths in this class test for TAB_TEMPLATES before they call store().
        return tab == TAB_FILTERS ? FilterDownloadManager.getInstance()
                : tab == TAB_FACE_STICKERS ? FaceStickerDownloadCache.getInstance() : MusicDownloadManager.getInstance();
    }

    private boolean onDevice(BaseResourcesInfo info) {
        // The cast relies on the templates tab holding only TemplateInfo items.
        return tab == TAB_TEMPLATES ? TemplateManager.getInstance().isDownloaded((TemplateInfo) info) : store().containsItem(info);
    }

    @SuppressWarnings("unchecked")
    private void showTab(final int tab) {
        // The field is set before any fetch starts, so callbacks still pending from the previous
        // tab compare against the new value.
        this.tab = tab;
        items.clear();
        // Drawing the empty list clears the previous tab's cells while the new fetch runs.
        showItems();
        if (tab == TAB_TEMPLATES) {
            // Templates load through the handler; their result comes back in
            // templateListener.onTemplatesLoaded, not through the listener below.
            templates.sendMessage(templates.obtainMessage(8960, TemplateRequest.create(TEMPLATES_NEW, 0, 1, 20, true, true, true, false)));
            return;
        }
        ResourceListener listener = new ResourceListener<List<BaseResourcesInfo>>() {
            @Override
            public void onSuccess(List<BaseResourcesInfo> result) {
                runOnUiThread(() -> {
                    // The tab argument is captured per fetch; if the user moves from filters (0)
                    // to music (2) before the filters result arrives, 0 differs from 2 and the
                    // late result is dropped.
                    if (StoreActivity.this.tab == tab) {
                        items.clear();
                        items.addAll(result);
                        showItems();
                    }
                });
            }

            @Override
            public void onError(int type, Exception reason) {
                // Errors are shown whatever tab is current, with the failure type filled into the
                // message.
                runOnUiThread(() -> toast(getString(R.string.store_failed, type)));
            }

            @Override
            public void onCancelled() {
            }
        };
        if (tab == TAB_FILTERS) {
            // Each catalogue's fetch fills the same listener, so the swap into items works the
            // same for all three.
            FilterDownloadManager.getInstance().fetchResources(1, 0, 0, false, FilterGroupList.class, listener);
        } else if (tab == TAB_FACE_STICKERS) {
            FaceStickerDownloadCache.getInstance().fetchResources(1, 1, 0, false, FaceStickerList.class, listener);
        } else {
            MusicDownloadManager.getInstance().fetchResources(1, 1, 0, false, MusicInfoList.class, listener);
        }
    }

    private void showItems() {
        List<BaseResourcesInfo> downloaded = new ArrayList<>();
        List<BaseResourcesInfo> others = new ArrayList<>();
        for (BaseResourcesInfo info : items) {
            // onDevice can only raise the state to OK, never lower it; an item that is built in
            // (NATIVE_EXISTS) also counts as downloaded in the split below.
            if (onDevice(info)) {
                info.archieveState = BaseResourcesInfo.RESOURCE_STATE_OK;
            }
            (ResourceStatus.isDownloaded(info) ? downloaded : others).add(info);
        }
        // The layout manager and adapter are swapped only when the shown adapter differs, so
        // repeated redraws only update the data.
        if (manage.isChecked()) {
            if (list.getAdapter() != manager) {
                list.setLayoutManager(new LinearLayoutManager(this));
                list.setAdapter(manager);
            }
            // The manager list gets the two groups, downloaded first; the grid below gets all
            // items in their fetched order.
            manager.updateItems(downloaded, others);
        } else {
            if (list.getAdapter() != cells) {
                list.setLayoutManager(new GridLayoutManager(this, 2));
                list.setAdapter(cells);
            }
            cells.setItems(items);
        }
    }

    /** A cell: opens the item once downloaded, else downloads it. */
    @Override
    public void onPrimaryAction(BaseResourcesInfo info) {
        // The same cell click either returns the item or starts its download, depending on its
        // current state.
        if (ResourceStatus.isDownloaded(info)) {
            onItemClick(info);
        } else {
            onItemDownload(info);
        }
    }

    /** The "downloaded" button of a cell. */
    @Override
    public void onSecondaryAction(BaseResourcesInfo info) {
        onItemClick(info);
    }

    @Override
    public void onTertiaryAction(BaseResourcesInfo info) {
    }

    @Override
    public void onQuaternaryAction(BaseResourcesInfo info) {
    }

    /** Hands a downloaded item back to the screen that opened the store. */
    @Override
    public void onItemClick(BaseResourcesInfo info) {
        // Items not yet downloaded are ignored, so a click on a manager row in the others group
        // does nothing.
        if (ResourceStatus.isDownloaded(info)) {
            // The caller finds the chosen item by the tab it came from and its id.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TAB, tab).putExtra(EXTRA_ID, info.id));
            finish();
        }
    }

    /**
     * A filter pack goes to its detail dialog, which downloads, unlocks or sells it. Any other item
     * locked stays locked: one sold for money until it is bought, the rest until the user is premium,
     * as the cells' labels say.
     */
    @Override
    public void onItemDownload(final BaseResourcesInfo info) {
        // Filter packs skip the lock check here, because their detail dialog handles buying and
        // video unlocking itself.
        if (tab == TAB_FILTERS) {
            FilterGroupDetailDialogFactory.createDetailDialog(this, (FilterGroupInfo) info, (byte) 0)
                    .show(getSupportFragmentManager(), "filter_group_detail");
        } else if (ResourceUtils.isLockedResource(info) && (ResourceUtils.isPaidResource(info) || !IabUtils.isPremiumUser())) {
            // Reached when the item is locked and is either paid or the user is not premium; a
            // locked unpaid item for a premium user falls through to the download branches.
            toast(getString(R.string.store_locked, ResourceStatus.displayName(info)));
        } else if (tab == TAB_TEMPLATES) {
            // A template download is queued on the handler; its success comes back as an event to
            // onTemplateEvent.
            templates.sendMessage(templates.obtainMessage(8977, TemplateActionResult.create(178, (TemplateInfo) info)));
        } else if (tab == TAB_FACE_STICKERS) {
            FaceStickerDownloadCache.getInstance().downloadSticker((FaceStickerInfo) info, downloaded(info));
        } else {
            store().download(info, getSupportFragmentManager(), downloaded(info));
        }
    }

    /** Keeps the downloaded item in its catalogue's list and tells the user how the download ended. */
    private ResourceCallback<String> downloaded(final BaseResourcesInfo info) {
        // The catalogue is captured when the download starts, so the item is added to that
        // catalogue even if the user switches tabs before it ends.
        final ResourceStore<?> store = store();
        return new ResourceCallback<String>() {
            @Override
            public void onSuccessElapsed(String path, long startTime) {
                runOnUiThread(() -> {
                    // Runs on the UI thread, like the failure toast below.
                    store.addItem(info);
                    toast(getString(R.string.store_downloaded, ResourceStatus.displayName(info)));
                });
            }

            @Override
            public void onFailureElapsed(long startTime) {
                runOnUiThread(() -> toast(getString(R.string.base_download_failed)));
            }

            @Override
            public void onProgress(int progress) {
            }
        };
    }

    /** Deletes a downloaded item's files and drops it from its catalogue's list. */
    @Override
    public void onItemDelete(BaseResourcesInfo info) {
        // The state is reset first so the showItems below moves the item into the others group,
        // because onDevice can only raise it.
        info.archieveState = BaseResourcesInfo.RESOURCE_STATE_NEED_DOWNLOAD;
        if (tab == TAB_TEMPLATES) {
            // Templates are not kept in a store: their archives are deleted and the template
            // manager is told of the new state.
            ResourceUtils.deleteArchives(info);
            TemplateManager.getInstance().updateTemplate((TemplateInfo) info);
        } else {
            store().removeItem(info);
        }
        // Redraws at once, without waiting for a fetch or bus event.
        showItems();
        toast(getString(R.string.store_deleted, ResourceStatus.displayName(info)));
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
