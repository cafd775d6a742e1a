/*
 * Top-level Gson model of a Tenor reply, holding a results list and an error string; TenorManager
 * treats a null or empty error as success. toString writes the object back as JSON.
 */
package com.gallevio.baselib.tenor.model;

import com.google.gson.Gson;

import java.util.List;

public final class TenorResponse {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("error")
    private String error;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("results")
    private List<SearchResult> results = null;

    public final List<SearchResult> getResults() {
        return results;
    }

    public final String getError() {
        return error;
    }

    @Override
    public final String toString() {
        return new Gson().toJson(this);
    }

}
