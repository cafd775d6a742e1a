package com.gallevio.baselib.tenor;

import android.text.TextUtils;

import b.al;

import com.gallevio.baselib.httpcache.HttpClientFactory;
import com.gallevio.baselib.tenor.model.TenorResponse;

import d.a.a.g;
import d.ap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends Tenor requests and reports parsed results to a TenorResultListener, which may be null.
 */
public final class TenorManager extends HttpClientFactory {

    private TenorApiService apiService;

    public static TenorManager getInstance() {
        return TenorManagerHolder.instance;
    }

    /**
     * Uses the HTTP client from the inherited createHttpClient for every request of this service.
     */
    public TenorManager() {
        al httpClient = createHttpClient().a();
        apiService = new ap()
                .a("https://api.tenor.com")
                .a(httpClient)
                .a(g.a())
                .a(d.b.a.a_2.a())
                .a()
                .a(TenorApiService.class);
    }

    /**
     * Results are delivered through the scheduler passed to observeOn. A reply with a non-empty
     * error goes to onError even if it also holds results, and so does a failed request.
     */
    public final void loadTrending(final TenorResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        // Values are strings because the service takes a String map; limit asks for up to 40
        // results.
        params.put("limit", "40");

        apiService.getTrendingData(params).subscribeOn(rx.g.a_2.d())
                .observeOn(rx.a.b.a_2.a())
                .subscribe(new rx.c.b_2<TenorResponse>() {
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
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if(listener != null){
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Sends text as q, with strict safesearch and country and locale taken from the default
     * locale.
     */
    public final void search(String text, final TenorResultListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        params.put("limit", "40");

        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // For a default locale of en_US this sends country=us and locale=en_US.
        params.put("country", country.toLowerCase());
        params.put("locale", language + "_" + country.toUpperCase());
        params.put("safesearch", "strict");

        params.put("q", text);
        apiService.search(params).subscribeOn(rx.g.a_2.d())
                .observeOn(rx.a.b.a_2.a())
                .subscribe(new rx.c.b_2<TenorResponse>() {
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
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if(listener != null){
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Fire-and-forget: both the reply and any error are ignored.
     */
    public final void registerShare(String id){
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TENOR_API_KEY");
        params.put("id", id);
        apiService.registerShare(params).subscribeOn(rx.g.a_2.d())
                .observeOn(rx.g.a_2.d())
                .subscribe(new rx.c.b_2<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
