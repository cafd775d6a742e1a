package com.gallevio.photogrid.store;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.baselib.resources.ResourceListener;
import com.gallevio.baselib.resources.ResourceResultCallback;
import com.gallevio.baselib.resources.ResourceStore;
import com.gallevio.baselib.resources.ResourceUnzipper;
import com.gallevio.baselib.resources.ResourceUtils2;
import com.gallevio.baselib.ui.BaseDetailDialog;
import com.gallevio.baselib.ui.ResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.photogrid.lite.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The launcher's resource store: a catalogue fetched from the address the user gives (a JSON object
 * whose "data" array holds the items under BaseResourcesInfo's field names; the bundled asset
 * "store_info" stands in when there is none), its items unpacked under the "store" folder and kept in
 * the downloaded list. An item counts as downloaded when its folder's "data" file gives a version of
 * at least its versionCode and the files of its archivesContent are there.
 */
public final class StoreCatalogue extends ResourceStore<StoreCatalogue.Item> {
    private final String url;

    public StoreCatalogue(String url) {
        super("store_downloaded_list_file");
        this.url = url;
    }

    /** Fetches the catalogue and lists its items; picking one offers what can be done with it. */
    public static void show(final FragmentActivity activity, String url) {
        final StoreCatalogue store = new StoreCatalogue(url);
        store.fetchResources(1, 0, 0, false, Items.class, new ResourceListener<Items>() {
            @Override
            public void onSuccess(Items items) {
                activity.runOnUiThread(() -> store.showItems(activity, items));
            }

            @Override
            public void onError(int type, Exception reason) {
                activity.runOnUiThread(() -> toast(activity, activity.getString(R.string.store_failed, type)));
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    void showItems(FragmentActivity activity, List<Item> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).packageName + (containsItem(items.get(i)) ? " ✓" : "");
        }
        new AlertDialog.Builder(activity).setTitle(R.string.entry_resource_store)
                .setItems(names, (dialog, which) -> showActions(activity, items.get(which))).show();
    }

    void showActions(FragmentActivity activity, Item item) {
        new AlertDialog.Builder(activity).setTitle(item.packageName).setItems(R.array.store_actions, (dialog, which) -> {
            if (which == 0) {
                DetailDialog.show(activity, this, item);
            } else if (which == 1) {
                download(item, activity.getSupportFragmentManager(), new Result(activity, item));
            } else if (which == 2) {
                ResourceUnzipper.decompress(item.archivesUrl, getArchivePath(item), item.packageName, new Result(activity, item));
            } else if (removeItem(item)) {
                toast(activity, activity.getString(R.string.store_deleted, item.packageName));
            }
        }).show();
    }

    static void toast(FragmentActivity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initFile() {
    }

    @Override
    protected File getFileByKind(int loadFlag) {
        return com.gallevio.baselib.common.AppContext.getContext().getFileStreamPath("store_info" + loadFlag);
    }

    @Override
    protected String getArchivePath(BaseResourcesInfo item) {
        return item.archivesPath;
    }

    @Override
    protected boolean isDownloaded(BaseResourcesInfo item, boolean isCheckFile) {
        return ResourceUtils2.checkVersion(item.versionCode, item.archivesPath, item.archivesContent) == 2;
    }

    @Override
    protected String getRequestTag() {
        return "store_check_cycle";
    }

    @Override
    protected String getCacheName() {
        return "store_info";
    }

    @Override
    protected String getUrlFormat() {
        return url.replace("%", "%%") + (url.contains("?") ? "&" : "?") + "new=%d&page=%d&type=%d&local=%d&date=%s";
    }

    @Override
    protected LinkedList<Item> getItems() {
        if (items == null) {
            String json = FileUtils.readFile(getFile(), "UTF-8");
            if (!TextUtils.isEmpty(json)) {
                items = new Gson().fromJson(json, new TypeToken<LinkedList<Item>>() {
                }.getType());
            }
        }
        return items;
    }

    /** One catalogue item, unpacked to the folder named after its package under "store". */
    public static final class Item extends BaseResourcesInfo {
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                Item item = new Item();
                item.baseCreateFromParcel(in);
                return item;
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        public Item() {
            super(0);
            archivesContent = new String[0];
        }
    }

    /** The catalogue as the loader fills it. */
    public static final class Items extends ArrayList<Item> implements ResourceResultCallback {
        @Override
        public void onResult(JSONObject result, boolean isSuccessElapsed, boolean isLocalData, int bytes) {
            JSONArray data = result.optJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; data != null && i < data.length(); i++) {
                Item item = gson.fromJson(data.optJSONObject(i).toString(), Item.class);
                item.archivesPath = FileUtils.getStorageDir("store") + item.packageName + File.separator;
                add(item);
            }
        }
    }

    /** Adds a downloaded item to the list and tells the user how a download ended. */
    final class Result extends ResourceCallback<String> {
        private final FragmentActivity activity;
        private final Item item;

        Result(FragmentActivity activity, Item item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onSuccessElapsed(String path, long startTime) {
            addItem(item);
            toast(activity, activity.getString(R.string.store_downloaded, item.packageName));
        }

        @Override
        public void onFailureElapsed(long startTime) {
            toast(activity, activity.getString(R.string.base_download_failed));
        }

        @Override
        public void onCancelled() {
            toast(activity, activity.getString(R.string.store_cancelled));
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /** The detail dialog of a store item; "use" closes it. */
    public static final class DetailDialog extends BaseDetailDialog<Item> {
        static void show(FragmentActivity activity, StoreCatalogue store, Item item) {
            DetailDialog dialog = new DetailDialog();
            Bundle args = new Bundle();
            args.putParcelable("resourceInfo", item);
            args.putByte("source", (byte) 0);
            dialog.setArguments(args);
            dialog.setListener(new ResultListener<Item>() {
                @Override
                public void onResult(Item info, String path) {
                    store.addItem(info);
                    toast(activity, activity.getString(R.string.store_downloaded, info.packageName));
                }

                @Override
                public void onComplete(Item info) {
                    toast(activity, activity.getString(R.string.store_in_use, info.packageName));
                    dialog.dismiss();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "store_detail");
        }

        @Override
        protected void setupViews() {
            titleView.setText(resourceInfo.packageName);
            descriptionView.setText(resourceInfo.author);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void playVideo() {
            toast(getActivity(), getString(R.string.store_no_video));
        }

        @Override
        protected byte getSourceType() {
            return 0;
        }

        @Override
        protected String getArchivePath() {
            return resourceInfo.archivesPath;
        }

        @Override
        protected List<Item> getResourceList() {
            return new StoreCatalogue(null).getItems();
        }
    }
}
