package com.gallevio.baselib.tenor.model;

import java.util.List;

/**
 * One search hit; getMedia returns null rather than an empty list when no media was set.
 */
public final class SearchResult {

    @com.google.gson.a.a_2
    @com.google.gson.a.c_2(a = "id")
    private String id;

    @com.google.gson.a.a_2
    @com.google.gson.a.c_2(a = "media")
    private List<MediaFormats> media = null;

    @com.google.gson.a.a_2
    @com.google.gson.a.c_2(a = "tags")
    private List<Object> tags = null;

    public final List<MediaFormats> getMedia() {
        return media;
    }

    public final String getId() {
        return id;
    }
}
