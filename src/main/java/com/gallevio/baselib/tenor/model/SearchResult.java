/*
 * One Gson-parsed result item, exposing its id and its list of MediaFormats rendition sets. The
 * media list stays null when the JSON omits it, so callers must check.
 */
package com.gallevio.baselib.tenor.model;

import java.util.List;

public final class SearchResult {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("media")
    private List<MediaFormats> media = null;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("tags")
    private List<Object> tags = null;

    public final List<MediaFormats> getMedia() {
        return media;
    }

    public final String getId() {
        return id;
    }
}
