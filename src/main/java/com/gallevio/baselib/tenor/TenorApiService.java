/*
 * Declares the Retrofit endpoints for the Tenor API. Each call takes its query parameters as one
 * map and returns an RxJava Observable of the parsed body.
 */
package com.gallevio.baselib.tenor;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.gallevio.baselib.tenor.model.TenorResponse;

import java.util.Map;

import rx.Observable;

public interface TenorApiService {

    @GET("/v1/search")
    Observable<TenorResponse> search(@QueryMap Map<String, String> params);

    @GET("/v1/trending")
    Observable<TenorResponse> getTrendingData(@QueryMap Map<String, String> params);

    @GET("/v1/registershare")
    Observable<Object> registerShare(@QueryMap Map<String, String> params);
}
