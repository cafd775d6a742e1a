/*
 * Callback for Tenor requests: a result list on success, else onError.
 */
package com.gallevio.baselib.tenor;

import com.gallevio.baselib.tenor.model.SearchResult;

import java.util.List;

public interface TenorResultListener {
    void onSuccess(List<SearchResult> resultList);
    void onError();
}
