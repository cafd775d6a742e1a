package com.gallevio.imagelib.resources;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.filter.FilterGroupDetailDialogFactory;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerList;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;
import com.gallevio.imagelib.resources.music.MusicDownloadManager;
import com.gallevio.imagelib.resources.music.MusicInfo;
import com.gallevio.imagelib.resources.music.MusicInfoList;

import java.util.List;

/**
 * The launcher's resource store: the filter-pack, face-sticker and music catalogues, each item
 * marked when it is on this device. A filter pack opens its detail dialog (which downloads,
 * unlocks or sells it); a sticker or music item is downloaded or deleted.
 */
public final class ResourceCatalogues {
    private ResourceCatalogues() {
    }

    public static void show(final FragmentActivity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.entry_resource_store)
                .setItems(R.array.imagelib_catalogues, (dialog, which) -> {
                    if (which == 0) {
                        FilterDownloadManager.getInstance().fetchResources(1, 0, 0, false, FilterGroupList.class,
                                new Listener<FilterGroupList>(activity) {
                                    @Override
                                    void show(FilterGroupList list) {
                                        showFilters(activity, list);
                                    }
                                });
                    } else if (which == 1) {
                        FaceStickerDownloadCache.getInstance().fetchResources(1, 1, 0, false, FaceStickerList.class,
                                new Listener<FaceStickerList>(activity) {
                                    @Override
                                    void show(FaceStickerList list) {
                                        showStickers(activity, list);
                                    }
                                });
                    } else {
                        MusicDownloadManager.getInstance().fetchResources(1, 1, 0, false, MusicInfoList.class,
                                new Listener<MusicInfoList>(activity) {
                                    @Override
                                    void show(MusicInfoList list) {
                                        showMusic(activity, list);
                                    }
                                });
                    }
                }).show();
    }

    static void showFilters(final FragmentActivity activity, final List<FilterGroupInfo> groups) {
        String[] rows = new String[groups.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(groups.get(i).name, FilterDownloadManager.getInstance().containsItem(groups.get(i)));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.imagelib_filter_packs).setItems(rows, (dialog, which) -> {
            DialogFragment detail = FilterGroupDetailDialogFactory.createDetailDialog(activity, groups.get(which), (byte) 0);
            if (detail != null) {
                detail.show(activity.getSupportFragmentManager(), "filter_group_detail");
            }
        }).show();
    }

    static void showStickers(final FragmentActivity activity, final List<FaceStickerInfo> stickers) {
        final FaceStickerDownloadCache cache = FaceStickerDownloadCache.getInstance();
        String[] rows = new String[stickers.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(stickers.get(i).getDisplayNanme(), FaceStickerFiles.isDownloaded(stickers.get(i), false));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.imagelib_face_stickers).setItems(rows, (dialog, which) -> {
            final FaceStickerInfo sticker = stickers.get(which);
            actions(activity, sticker, () -> cache.downloadSticker(sticker, new Downloaded(activity, sticker) {
                @Override
                void keep() {
                    cache.addSticker(sticker);
                }
            }), () -> cache.removeSticker(sticker));
        }).show();
    }

    static void showMusic(final FragmentActivity activity, final List<MusicInfo> music) {
        final MusicDownloadManager manager = MusicDownloadManager.getInstance();
        String[] rows = new String[music.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(music.get(i).packageName, manager.containsItem(music.get(i)));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.imagelib_music).setItems(rows, (dialog, which) -> {
            final MusicInfo item = music.get(which);
            actions(activity, item, () -> manager.download(item, activity.getSupportFragmentManager(), new Downloaded(activity, item) {
                @Override
                void keep() {
                    manager.addItem(item);
                }
            }), () -> manager.removeItem(item));
        }).show();
    }

    /** Download or delete; an item still locked behind a video or an event is not downloaded here. */
    private static void actions(final FragmentActivity activity, final BaseResourcesInfo item, final Runnable download, final Runnable delete) {
        new AlertDialog.Builder(activity).setTitle(item.packageName).setItems(R.array.imagelib_item_actions, (dialog, which) -> {
            if (which == 1) {
                delete.run();
                toast(activity, activity.getString(R.string.store_deleted, item.packageName));
            } else if (item.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD
                    || item.lockState == BaseResourcesInfo.RESOURCE_LOCKED_WITH_EVENT) {
                toast(activity, activity.getString(R.string.imagelib_locked, item.packageName));
            } else {
                download.run();
            }
        }).show();
    }

    private static String row(String name, boolean onDevice) {
        return onDevice ? name + " ✓" : name;
    }

    static void toast(FragmentActivity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows a loaded catalogue on the UI thread, or the error. */
    private abstract static class Listener<T> implements ResourceListener<T> {
        private final FragmentActivity activity;

        Listener(FragmentActivity activity) {
            this.activity = activity;
        }

        abstract void show(T list);

        @Override
        public void onSuccess(final T list) {
            activity.runOnUiThread(() -> show(list));
        }

        @Override
        public void onError(final int type, Exception reason) {
            activity.runOnUiThread(() -> toast(activity, activity.getString(R.string.store_failed, type)));
        }

        @Override
        public void onCancelled() {
        }
    }

    /** Keeps a downloaded item in its list and tells the user how the download ended. */
    private abstract static class Downloaded extends ResourceCallback<String> {
        private final FragmentActivity activity;
        private final BaseResourcesInfo item;

        Downloaded(FragmentActivity activity, BaseResourcesInfo item) {
            this.activity = activity;
            this.item = item;
        }

        abstract void keep();

        @Override
        public void onSuccessElapsed(String path, long startTime) {
            keep();
            activity.runOnUiThread(() -> toast(activity, activity.getString(R.string.store_downloaded, item.packageName)));
        }

        @Override
        public void onFailureElapsed(long startTime) {
            activity.runOnUiThread(() -> toast(activity, activity.getString(R.string.base_download_failed)));
        }

        @Override
        public void onProgress(int progress) {
        }
    }
}
