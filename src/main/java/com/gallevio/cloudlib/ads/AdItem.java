/*
 * Wraps one native ad and renders it as a text view showing the ad's title. A convert view that is
 * already a text view is reused, and the key from setKey becomes the view's tag.
 */
package com.gallevio.cloudlib.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cmcm.ads.nativead.NativeAd;

/**
 * One native ad in a list, shown by its title.
 */
public final class AdItem {
    private final NativeAd ad;
    private String key;

    public AdItem(NativeAd ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public View getView(View convertView, ViewGroup parent, RequestManager glide) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(ad.getAdTitle());
        view.setTag(key);
        return view;
    }
}
