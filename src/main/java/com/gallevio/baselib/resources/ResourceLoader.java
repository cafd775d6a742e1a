package com.gallevio.baselib.resources;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.ThreadPool;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.http.StringRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource Loader.
 * support async and sync resources loading.
 */
public final class ResourceLoader<T extends ResourceResultCallback> implements com.gallevio.baselib.http.StringCallback {

    /** default cache duration 2 hour in millisecond. */
    public final static long CACHE_DURATION_MS = 2 * 60 * 60 * 1000;

    private final Class<T> type;

    private StringRequest task;

    private ResourceListener<T> listener;

    private ResourceProcessor<T> processor;

    private File file;

    private String url;

    private String prefKey;

    private int options;

    private int mode;

    public ResourceLoader(Class<T> type) {
        this.type = type;
    }

    public final ResourceLoader<T> setListener(ResourceListener<T> l) {
        this.listener = l;
        return this;
    }

    public final ResourceLoader<T> setFile(File file) {
        this.file = file;
        return this;
    }

    public final ResourceLoader<T> setUrl(final String url) {
        this.url = url;
        return this;
    }

    public final ResourceLoader<T> setPrefKey(String key) {
        this.prefKey = key;
        return this;
    }

    public final ResourceLoader<T> setOptions(int options) {
        this.options = options;
        return this;
    }

    /**
     * load the resource.
     * 
     * @param url the remote url to request.
     * @param mode 1: request url, then load the cached data; 2: load the
     *            cached data only; 3: request url if the cache is older than
     *            {@link #CACHE_DURATION_MS}, and load the cached data.
     */
    public final void load(String url, final int mode) {
        // The mode is kept because onSuccess and onError run later, and only mode 1 passes their
        // outcome on to the listener.
        this.mode = mode;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        // -1 stands for "never cached", so in mode 3 the first run always sends a request.
        long lastCached = prefs.getLong(prefKey, -1L);
        switch (mode) {
            case 2:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
                break;
            case 3:
                // The limit is 2 * 60 * 60 * 1000 = 7,200,000 ms. For example, a cache stamped 3
                // hours ago gives 10,800,000 > 7,200,000, so a request is sent.
                if (System.currentTimeMillis() - lastCached > CACHE_DURATION_MS) {
                    task = new StringRequest(url, this);
                    ThreadPool.getExecutor().execute(task);
                }
                // Mode 3 delivers the cached file at once, whether or not a request was started. A
                // fresh response is only written to the file and is not delivered in this mode.
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
                break;
            case 1:
                task = new StringRequest(url, this);
                ThreadPool.getExecutor().execute(task);
                break;
        }
    }

    @Override
    public final void onSuccess(String result) {
        String content = result;
        // Only a body that parses as a JSON object replaces the file and renews the timestamp.
        // Anything else leaves the previous cache as it is.
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json != null) {
                // cache it.
                FileUtils.writeFile(content, file, "UTF-8");
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
                pref.edit().putLong(prefKey, System.currentTimeMillis()).apply();
            }
        }
        // In mode 1 loading still runs after an empty or unparsable response, so it falls back to
        // the existing file or the asset.
        if (mode == 1) {
            loadData();
        }

    }

    @Override
    public final void onError(int type, Exception exception) {
        // Modes 2 and 3 have already loaded cached data, so request errors are not reported for
        // them.
        if (mode == 1 && listener != null) {
            listener.onError(type, exception);
        }
    }

    final void loadData() {
        // Without a listener, no file or asset is read.
        if (listener == null)
            return;

        Object entry = null;
        String data = null;
        if (file.exists() && file.length() > 0) {
            data = FileUtils.readFile(file, "UTF-8");
        }

        if (TextUtils.isEmpty(data)) {
            // The asset name comes from the url field set by setUrl, not from the argument passed
            // to load. Error code 102 means there is no catalogue: no file and no such asset.
            data = ResourceUtils.readAsset(url);
            if (TextUtils.isEmpty(data)) {
                listener.onError(102, new java.io.FileNotFoundException("no catalogue: " + url));
                return;
            }

            // cache it.
            FileUtils.writeFile(data, file, "UTF-8");
        }

        try {
            entry = type.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Error code 101 means the result type could not be created through its no-argument
        // constructor.
        if (entry == null) {
            listener.onError(101, new NullPointerException("constructor exception"));
            return;
        }

        // A JSON parse failure is reported as error 103.
        try {
            ((T) entry).onResult(new JSONObject(data), true, false, options);
            T result = (T) entry;
            if (processor != null) {
                result = processor.process((T) entry);
            }
            listener.onSuccess(result);
        } catch (JSONException e) {
            listener.onError(103, e);
        }
    }
}
