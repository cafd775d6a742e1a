/*
 * Keeps a persisted list of resources of one subclass in an app-private file, serialized as JSON
 * with Gson. Subclasses supply the file setup, the list through getItems, archive paths, download
 * checks and the request settings used by fetchResources. addItem and removeItem change the list
 * under the store's lock, rewrite the whole file and post a ResourceEntry with the item and file
 * name. download either reports the existing archive path at once or opens a download dialog.
 */
package com.gallevio.baselib.resources;

import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.io.FileUtils;

import comroidapp.baselib.util.CrashlyticsUtils;
import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public abstract class ResourceStore<T extends BaseResourcesInfo> {
    protected LinkedList<T> items = null;
    private File file;

    protected ResourceStore(String path){
        // getFileStreamPath resolves the name inside the app's private files directory.
        file = AppContext.getContext().getFileStreamPath(path);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // initFile runs only when the file did not exist, even if createNewFile failed; being
            // called from the constructor, it runs before subclass field initializers.
            initFile();
        }
    }

    protected abstract void initFile();

    protected final File getFile(){
        return file;
    }

    protected abstract File getFileByKind(int loadFlag);
    
    protected abstract String getArchivePath(BaseResourcesInfo t);

    protected abstract boolean isDownloaded(BaseResourcesInfo t, boolean isCheckFile);
    
    public <E extends ResourceResultCallback> void fetchResources(int kind, int page, int type, boolean isOpenHanbleState, Class<E> cls, ResourceListener<E> resourceListener) {
        ResourceLoader<E> loader = new ResourceLoader(cls);
        String country = DateUtils.getCountry();
        // Format arguments in order: 1 or 0 for the hanble flag, page, type, a fixed 0, and the
        // country code.
        String url = String.format(getUrlFormat(), isOpenHanbleState ? 1 : 0 , page, type, 0, country);
        // Flag 2 for the hanble state and 1 otherwise selects the cache file and the loader
        // options.
        final int flag = isOpenHanbleState ? 2 : 1;
        loader.setListener(resourceListener)
                .setFile(getFileByKind(flag))
                .setUrl(getCacheName())
                .setPrefKey(getRequestTag())
                .setOptions(flag)
                .load(url, kind);
    }

    protected abstract String getRequestTag();

    protected abstract String getCacheName();

    protected abstract String getUrlFormat();

    public final void download(final BaseResourcesInfo item, FragmentManager fm, final ResourceListener<String> listener) {
        if(isDownloaded(item,true)){
            listener.onSuccess(getArchivePath(item));
        } else {
            // The dialog reports success with the archive path, failure as code 104 and dismissal
            // as a cancel.
            ResourceUtils.showDownloadDialog(item.archivesUrl, getArchivePath(item),  item.packageName, fm, listener);
        }
    }

    public boolean addItem(BaseResourcesInfo item) {
        if (item == null)
            return false;

        if (getItems() == null) {
            items = new LinkedList<T>();
        }
        // An item equal by id, versionCode and packageName is already stored; nothing is written
        // and true is returned.
        if (items.contains(item))
            return true;
        synchronized (this) {
            item.downLoadTime = System.currentTimeMillis();
            // New items go to the front, so the list runs newest first.
            items.add(0, (T) item);
            try {
                if (!save()) {
                    throw new IOException("cannot write " + file);
                }
            } catch (Throwable e) {
                // the item is taken out of the list again if saving fails
                items.remove(item);
                CrashlyticsUtils.logException(e);
                return false;
            }
        }
        // Posted after the lock is released, and only when the save succeeded.
        EventBus.getInstance().post(new ResourceEntry(item, file.getName()));

        return true;
    }

    public boolean removeItem(final BaseResourcesInfo item){

        if (item == null)
            return false;

        synchronized (this) {
            if (getItems() == null) {
                items = new LinkedList<T>();
            }
            // Removal uses equals, so an item matching those three fields removes the stored copy.
            if (items.remove(item)) {
                DebugLog.log("delete success");
                // delete the archive files in the background
                Observable.just(item)
                        .observeOn(Schedulers.io())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onError(Throwable throwable) {
                                CrashlyticsUtils.logException(throwable);
                            }

                            @Override
                            public void onNext(Object o) {
                                // Runs on an io scheduler thread, so deleting the archive does not
                                // block the caller.
                                ResourceUtils.deleteArchives(item);
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
                save();
                EventBus.getInstance().post(new ResourceEntry(item, file.getName()));
                return true;
            }
        }
        return false;
    }

    private boolean save(){
        // The whole list is serialized on every save, so items must be non-null here.
        String data = new Gson().toJson(items);
        DebugLog.log(items.size() + "");
        // Returns what FileUtils.writeFile reports; addItem treats false as a failure.
        return FileUtils.writeFile(data, file, "UTF-8");
    }
    
    protected abstract LinkedList<T> getItems();
    
    public final boolean containsItem(BaseResourcesInfo item){
        return (getItems() != null && getItems().contains(item));
    }
}
