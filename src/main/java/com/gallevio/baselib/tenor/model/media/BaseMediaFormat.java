package com.gallevio.baselib.tenor.model.media;

import java.util.List;

public class BaseMediaFormat {

    @com.google.gson.a.a_2
    @com.google.gson.a.c_2(a = "url")
    private String url;

    @com.google.gson.a.a_2
    @com.google.gson.a.c_2(a = "dims")
    private List<Integer> dims;

    public final String getUrl(){
        return url;
    }

    /**
     * Width and height are read only when dims has at least two entries. For example, [480, 270]
     * gives 480 by 270, while null or a single entry gives 0 for both.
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
