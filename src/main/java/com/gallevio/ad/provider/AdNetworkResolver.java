/*
 * Resolves short ad source codes to AdNetwork values through a fixed, case-sensitive map. Several
 * codes share one network: fb, fb_h, fb_b and fb_l all give fb, and seven codes give admob. A
 * null, empty or unknown code gives null.
 */
package com.gallevio.ad.provider;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdNetworkResolver {
    private static final Map<String, AdNetwork> networkMap;

    static {
        // Anonymous HashMap subclass, filled by its instance initializer when the class
        // initializes; nothing writes to it afterwards.
        networkMap = new HashMap<String, AdNetwork>() {
            {
                put("cm", AdNetwork.picks);
                put("fb", AdNetwork.fb);
                put("fb_h", AdNetwork.fb);
                put("fb_b", AdNetwork.fb);
                put("fb_l", AdNetwork.fb);
                put("mp", AdNetwork.mopub);
                put("mp_h", AdNetwork.mopub);
                put("mp_b", AdNetwork.mopub);
                put("mp_l", AdNetwork.mopub);
                put("ab", AdNetwork.admob);
                put("adb", AdNetwork.admob);
                put("ab_h", AdNetwork.admob);
                put("ab_l", AdNetwork.admob);
                put("ab_b", AdNetwork.admob);
                put("ab_xh", AdNetwork.admob);
                put("ab_xl", AdNetwork.admob);
                put("yh", AdNetwork.yh);
                put("pm", AdNetwork.pubmatic);
                put("vav", AdNetwork.vast);
                put("fbv", AdNetwork.fbvideo);
                put("mpv", AdNetwork.mpvideo);
                put("ic", AdNetwork.intowow);
            }
        };
    }

    public static AdNetwork getNetwork(String name) {
        // TextUtils.isEmpty is true for null too, so null never reaches the map.
        return TextUtils.isEmpty(name) ? null : networkMap.get(name);
    }
}
