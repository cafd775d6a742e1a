package com.gallevio.cloudlib.ads;

public interface AdPositionCallback {
    /** Places the ad in the list; its position, or -1 when it is refused. */
    int addAd(AdItem adItem);
}
