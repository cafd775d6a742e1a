/*
 * Background task that loads a page of templates for a TemplateRequest and posts a TemplateResult
 * with code 8961 to the handler. Search requests (type 163) first post any cached page, then fetch
 * the search URL and post the network result. Other types pick a category from the request type.
 * They read the cache file if a remote load happened less than 15 seconds ago, and fetch remotely
 * otherwise. Prices are then filled from SKU details for all categories except 0. Remote JSON that
 * is not empty is written on an IO thread to a cache file named after its URL.
 */
package com.gallevio.cloudlib.template.task;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import comroidapp.baselib.util.CrashlyticsUtils;
import okhttp3.Request;
import okhttp3.Response;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.httpcache.CachedHttpClient;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.common.MediaUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateParser;
import com.gallevio.photogrid.iab.Inventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class TemplateLoadTask extends BaseTemplateTask<TemplateRequest, Void> {
    private WeakReference<Context> contextRef = null;
    private WeakReference<TemplateHandler> handlerRef = null;
    /**
     * Static, so the 15-second window is shared by every task in the process. The starting value
     * of -1 sends the first request to the network.
     */
    private static long lastLoadTime = -1L;

    public TemplateLoadTask(WeakReference<Context> context, WeakReference<TemplateHandler> handler) {
        this.contextRef = context;
        this.handlerRef = handler;
    }

    /**
     * Returns the body as one string with its line breaks dropped, or null if the task is
     * cancelled during the read. Network and I/O failures are thrown to the caller.
     */
    private String fetchJson(String urlString) throws Exception {

        BufferedReader reader = null;
        String line;
        try {
            Request request = new Request.Builder().url(urlString).build();
            final Response response = CachedHttpClient.getInstance().getClient()
                    .newCall(request).execute();

            reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

            StringBuilder stringBuilder = new StringBuilder();

            // Cancellation is checked between lines, so cancelLoad stops a long read early.
            while ((line = reader.readLine()) != null) {
                if (isCancelled()) {
                    break;
                }
                stringBuilder.append(line);
            }
            if (isCancelled()) {
                line = null;
            } else {
                line = stringBuilder.toString();
            }
        } finally {
            // The reader is closed whether the read ends normally, by cancel or by an exception.
            FileUtils.closeQuietly(reader);
        }
        return line;
    }

    /**
     * Reads the cache file and parses it for the category. Only when skipValid is true and that
     * yields null or an empty list does it fall back to the bundled default JSON. Callers pass
     * true only for page 1, so later pages never show default data.
     */
    private static List<TemplateInfo> loadLocal(Context context, String cachePath, boolean skipValid, int category) {
        List<TemplateInfo> templates = null;
        //step1: load from cache
        String json = TemplateParser.readCache(cachePath);
        templates = TemplateParser.parseTemplates(json, false, category);
        if ((templates == null || templates.isEmpty()) && skipValid) {
            //step2: load the default data
            json = TemplateParser.readDefault(context);
            templates = TemplateParser.parseTemplates(json, false, category);
        }

        return templates;
    }

    /**
     * Maps a URL to its cache file inside the template directory. The cache reads and
     * CacheWriter's write both use this mapping.
     */
    static String cachePath(String url) {
        return templateDir + File.separator + FileUtils.toFileName(url);
    }

    private List<TemplateInfo> loadRemote(int category, int page) {
        String templateJson = null;

        final String url = String.format(CloudManager.POSTER_URL,
                page,
                DateUtils.getDateString(),
                DateUtils.getTime(),
                DateUtils.getFormattedDate(AppContext.getContext()),
                Build.VERSION.RELEASE);

        List<TemplateInfo> templates = null;

        try {
            templateJson = fetchJson(url);

            // lastLoadTime is set only if fetchJson returns without throwing, so a failed fetch
            // does not open the 15-second cache window.
            lastLoadTime = System.currentTimeMillis();

            templates = TemplateParser.parseTemplates(templateJson, false, category);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cache write sits in finally, so fetched JSON is cached even when parsing throws.
            // Null or empty JSON is never written.
            if (!TextUtils.isEmpty(templateJson)) {
                //write to cache
                final String json = templateJson;

                // observeOn moves onNext, and so the file write, onto an IO thread. CacheWriter
                // gets the URL so it can work out the path.
                Observable.just(json)
                        .observeOn(Schedulers.io())
                        .subscribe(new CacheWriter(this, json, url));
            }
        }
        return templates;
    }

    /**
     * Null or empty lists come back unchanged. SKU details are queried only while the handler and
     * its Activity are still reachable; otherwise fillLocalPrices is given null details.
     */
    private List<TemplateInfo> fillSkuDetails(List<TemplateInfo> templates) {
        if (templates == null || templates.size() == 0) {
            return templates;
        }

        List productIds = ResourceUtils.getPaidProductIds(templates);

        Inventory skuDetails = null;

        final TemplateHandler handler = handlerRef.get();
        if (handler != null && handler.getActivity() != null) {
            skuDetails = CloudManager.getInstance().querySkuDetailSync(handler.getActivity(), productIds, null);
        }

        return ResourceUtils.fillLocalPrices(skuDetails, templates);
    }

    @Override
    protected final Void doInBackground(TemplateRequest[] params) {
        // Only the first request is used. A null request, context or handler ends the task without
        // posting anything.
        final TemplateRequest request = (params != null) ? params[0] : null;
        final Context context = contextRef.get();
        final TemplateHandler handler = handlerRef.get();

        if (context == null || handler == null || request == null) {
            return null;
        }

        // Without mounted external storage, 4354 is posted and nothing is loaded.
        if (!MediaUtils.isExternalStorageMounted()) {
            postMessage(handler, 4354, null);
            return null;
        }
        // 4352 is posted only while the cache is within the 10 MB limit; loading continues either
        // way.
        if(!BaseTemplateTask.isCacheOverSize()){
            postMessage(handler, 4352, null);
        }

        if (request.type == 163) {
            List<TemplateInfo> templates = null;
            //load from cache
            String requestUrl = String.format(CloudManager.TEMPLATE_SEARCH_URL,
                    request.categoryId, request.page, request.pageSize);
            String json = templateDir
                    + File.separator
                    + FileUtils.toFileName(requestUrl);
            // A cached search page is posted with fromCache true. The network result follows in a
            // second 8961 message.
            if (!request.skipCache) {
                templates = loadLocal(context, json, false, -1);
                if (templates != null) {
                    // send this message for showing local cache of search as soon as possible.
                    postMessage(handler, 8961,
                            TemplateResult.create(templates, request.type,
                                    true, false, true, request.showProgress));
                }
            }
            // get data from network.
            try {
                String remoteJson = fetchJson(requestUrl);
                // hasMore is the inverse of the response's isend flag, with a missing flag
                // counting as false. For example, {"isend":true} gives hasMore false. replace is
                // true only for page 1.
                templates = TemplateParser.parseSearchTemplates(remoteJson, true, -1);
                JSONObject jsonObject = new JSONObject(remoteJson);
                postMessage(handler, 8961,
                        TemplateResult.create(templates, request.type, false, !jsonObject.optBoolean("isend", false),
                                request.page == 1, request.showProgress));
            } catch (Exception ex) {
                // Any failure in fetching or parsing posts a result that carries the exception,
                // which TemplateResult marks as unsuccessful.
                postMessage(handler, 8961,
                        TemplateResult.create(ex, request.type,
                                false, false, false, request.showProgress));
            }
        } else {

            List<TemplateInfo> templates = null;

            String json = cachePath(String.format(CloudManager.POSTER_URL,
                    request.page,
                    DateUtils.getDateString(),
                    DateUtils.getTime(),
                    DateUtils.getFormattedDate(AppContext.getContext()),
                    Build.VERSION.RELEASE)
            );

            // Request types 160, 161 and 162 map to categories 0, 1 and 2; any other type keeps
            // -1.
            int category = -1;
            if (request != null) {
                switch (request.type) {
                    case 160:
                        category = 0;
                        break;
                    case 161:
                        category = 1;
                        break;
                    case 162:
                        category = 2;
                        break;
                    default:
                        break;
                }
            }

            // The cache is read only when skipCache is false and the last successful remote load
            // was under 15 seconds ago. For example, a page requested 5 s after a fetch reads its
            // file, while one requested 20 s later goes remote.
            if ((System.currentTimeMillis() - lastLoadTime < TimeUnit.SECONDS.toMillis(15)) && !request.skipCache) {
                if (!TextUtils.isEmpty(json) && new File(json).exists()) {
                    templates = loadLocal(context, json, request.page == 1, category);
                }
                //if can't load from local, load from remote
                if (templates == null) {
                    templates = loadRemote(category, request.page);
                }
            } else {
                // load from remote
                templates = loadRemote(category, request.page);
            }

            if (templates != null) {
                // Prices are filled for categories -1, 1 and 2 and skipped only for 0, so type 160
                // never queries SKU details.
                final boolean skipFetchPrice = category != -1 && category != 1 && category != 2;
                if (!skipFetchPrice) {
                    // fetch the sku details to get local prices
                    templates = fillSkuDetails(templates);
                }

                // hasMore here only says whether the page is non-empty, so an empty page reports
                // that there is no more.
                postMessage(handler, 8961,
                        TemplateResult.create(templates, request.type,
                                false, !templates.isEmpty(), request.page == 1, request.showProgress));
            } else {
                // A null list posts a bare Exception, so the listener still gets a failed result
                // for this request.
                postMessage(handler, 8961,
                        TemplateResult.create(new Exception(), request.type,
                                false, false, false, request.showProgress));
            }
        }

        return null;
    }

    /**
     * Cancel the task.
     */
    public final void cancelLoad() {
        // A task that is already cancelled is not cancelled again. fetchJson checks isCancelled
        // between lines and returns null once it is set.
        if (!this.isCancelled()) {
            this.cancel(true);
        }
    }

    /**
     * Writes the loaded json to the cache file of the url.
     */
    static final class CacheWriter extends Subscriber<Object> {
        final TemplateLoadTask owner;
        final String json;
        final String url;

        CacheWriter(TemplateLoadTask owner, String json, String url) {
            this.owner = owner;
            this.json = json;
            this.url = url;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Failures reported to onError are logged through CrashlyticsUtils and not rethrown.
            CrashlyticsUtils.logException(e);
        }

        @Override
        public void onNext(Object o) {
            // The JSON is written as UTF-8 to the path cachePath gives for the URL.
            FileUtils.writeFile(json, new File(TemplateLoadTask.cachePath(url)), "UTF-8");
        }
    }
}
