/*
 * Shared Gson model for one rendition: a URL plus a dims list read as width then height.
 */
package com.gallevio.baselib.tenor.model.media;

import java.util.List;

public class BaseMediaFormat {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    private String url;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("dims")
    private List<Integer> dims;

    public final String getUrl(){
        return url;
    }

    /**
     * Both getters need at least two entries: dims [480, 270] gives width 480 and height 270,
     * while null or [480] gives 0.
     */
    public final int getWidth(){
        if(dims !=null && dims.size() > 1){
            return dims.get(0);
        }
        return  0;
    }

    public final int getHeight(){
        if(dims !=null && dims.size() > 1){
            return dims.get(1);
        }
        return  0;
    }
}
