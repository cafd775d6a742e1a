/*
 * Wraps the Tenor API behind a shared instance. The constructor builds one Retrofit service over
 * an HTTP client from HttpClientFactory. Each public method fills a parameter map, runs the
 * request on the IO scheduler and routes the outcome to a callback. Trending and search results
 * reach a TenorResultListener on the Android main thread, while share registration expects no
 * answer. A null listener is accepted everywhere.
 */
package com.gallevio.baselib.tenor;

import android.text.TextUtils;

import com.gallevio.baselib.httpcache.HttpClientFactory;
import com.gallevio.baselib.tenor.model.TenorResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class TenorManager extends HttpClientFactory {

    /**
     * Built once in the constructor and used by every request.
     */
    private TenorApiService apiService;

    /**
     * Returns the instance held by TenorManagerHolder, which the JVM creates once, on first use of
     * that class; the public constructor still allows other instances.
     */
    public static TenorManager getInstance() {
        return TenorManagerHolder.instance;
    }

    /**
     * The RxJava call adapter lets TenorApiService methods return Observables, and the Gson
     * converter turns JSON bodies into TenorResponse and its nested models.
     */
    public TenorManager() {
        OkHttpClient httpClient = createHttpClient().build();
        // The tenor.server system property points the service at another host, e.g. a local one.
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("tenor.server", "https://api.tenor.com"))
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TenorApiService.class);
    }

    /**
     * Requests up to 40 trending items. A non-null response whose error is null or empty counts as
     * success; a non-empty error or any thrown failure calls onError; a null response reaches
     * neither callback.
     */
    public final void loadTrending(final TenorResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        params.put("limit", "40");

        // Subscribing starts the request on the IO scheduler and delivers callbacks on the main
        // thread, so listeners may touch views.
        apiService.getTrendingData(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TenorResponse>() {
                    @Override
                    public void call(TenorResponse searchResponse) {
                        if (searchResponse != null && TextUtils.isEmpty(searchResponse.getError())) {
                            if(listener != null){
                                listener.onSuccess(searchResponse.getResults());
                            }

                        } else if (searchResponse != null && !TextUtils.isEmpty(searchResponse.getError())) {
                            if(listener != null){
                                listener.onError();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if(listener != null){
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Same outcome rules as loadTrending, with the query text, locale filters and strict
     * safe-search added.
     */
    public final void search(String text, final TenorResultListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        params.put("limit", "40");

        // For the default locale en_US this sends country us and locale en_US; a locale without a
        // country sends an empty country and a locale like en_.
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        params.put("country", country.toLowerCase());
        params.put("locale", language + "_" + country.toUpperCase());
        params.put("safesearch", "strict");

        params.put("q", text);
        apiService.search(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TenorResponse>() {
                    @Override
                    public void call(TenorResponse searchResponse) {
                        if (searchResponse != null && TextUtils.isEmpty(searchResponse.getError())) {
                            if(listener != null){
                                listener.onSuccess(searchResponse.getResults());
                            }

                        } else if (searchResponse != null && !TextUtils.isEmpty(searchResponse.getError())) {
                            if(listener != null){
                                listener.onError();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if(listener != null){
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Registers a share of the item with this id; the response and any error are both discarded,
     * so observation stays on the IO scheduler.
     */
    public final void registerShare(String id){
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        params.put("id", id);
        apiService.registerShare(params).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
