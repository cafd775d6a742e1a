package com.gallevio.baselib.tenor;

import d.c.f;
import d.c.u;

import com.gallevio.baselib.tenor.model.TenorResponse;

import java.util.Map;

import rx.Observable;

/**
 * Every call takes its whole query string as one map, so callers must add the key themselves.
 */
public interface TenorApiService {

    @f(a = "/v1/search")
    Observable<TenorResponse> search(@u Map<String, String> params);

    @f(a = "/v1/trending")
    Observable<TenorResponse> getTrendingData(@u Map<String, String> params);

    @f(a = "/v1/registershare")
    Observable<Object> registerShare(@u Map<String, String> params);
}
