package com.cmcm.adsdk.nativead;

import android.content.Context;

import com.cmcm.adsdk.CMAdManager;
import com.cmcm.adsdk.ErrorCode;
import com.cmcm.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.adsdk.base.CMBaseNativeAd;
import com.cmcm.b.a.a_2;
import com.cmcm.b.a.e;
import com.cmcm.utils.AdEventReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's native ad manager of one placement. A request asks every adapter the
 * placement's cached config names, created by class name; the ads they load wait in config order
 * until taken. Once all have answered, the listener hears adLoaded, or adFailedToLoad(NO_FILL) when
 * none loaded; a preload fills the pool without telling it. Impressions and clicks are reported
 * through AdEventReporter.
 */
public class NativeAdManager {
    private final Context context;
    private final String posId;
    private final List<a_2> pool = new ArrayList<>();
    private final StringBuilder errors = new StringBuilder();
    private e listener;
    private int pending;
    private boolean notifyListener;

    public NativeAdManager(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void setNativeAdListener(e listener) {
        this.listener = listener;
    }

    public void loadAd() {
        notifyListener = true;
        request();
    }

    public void preloadAd() {
        request();
    }

    public a_2 getAd() {
        return pool.isEmpty() ? null : pool.remove(0);
    }

    public String getRequestErrorInfo() {
        return errors.toString().trim();
    }

    private void request() {
        if (pending > 0) {
            return;
        }
        errors.setLength(0);
        JSONArray adapters = CMAdManager.getPlacementConfig(posId);
        pending = adapters.length();
        if (pending == 0) {
            errors.append("no adapter for ").append(posId);
            finish();
            return;
        }
        for (int i = 0; i < adapters.length(); i++) {
            JSONObject entry = adapters.optJSONObject(i);
            String key = entry.optString("name");
            try {
                NativeloaderAdapter adapter = (NativeloaderAdapter) Class.forName(entry.getString("class")).newInstance();
                adapter.setAdapterListener(new Answer(adapter, key));
                Map<String, Object> extras = new HashMap<>();
                extras.put("placementid", entry.optString("placementid"));
                adapter.loadNativeAd(context, extras);
            } catch (Exception ex) {
                errors.append(key).append(": ").append(ex).append(' ');
                answered();
            }
        }
    }

    private void answered() {
        if (--pending == 0) {
            finish();
        }
    }

    private void finish() {
        if (!notifyListener || listener == null) {
            return;
        }
        notifyListener = false;
        if (pool.isEmpty()) {
            listener.adFailedToLoad(ErrorCode.NO_FILL.getCode());
        } else {
            listener.adLoaded();
        }
    }

    private void report(String action, NativeloaderAdapter adapter, String key) {
        AdEventReporter.reportEvent(action, posId, adapter.getReportPkgName(key), adapter.getReportRes(key), null, "", "", false);
    }

    /** One adapter's single answer to a request. */
    private final class Answer implements NativeloaderAdapter.AdapterListener {
        private final NativeloaderAdapter adapter;
        private final String key;
        private boolean done;

        Answer(NativeloaderAdapter adapter, String key) {
            this.adapter = adapter;
            this.key = key;
        }

        @Override
        public void onNativeAdLoaded(CMBaseNativeAd ad) {
            if (done) {
                return;
            }
            done = true;
            ad.setImpressionListener(() -> report("view", adapter, key));
            ad.setClickListener(clicked -> {
                report("click", adapter, key);
                if (listener != null) {
                    listener.adClicked(clicked);
                }
            });
            pool.add(ad);
            answered();
        }

        @Override
        public void onNativeAdFailed(String reason) {
            if (done) {
                return;
            }
            done = true;
            errors.append(key).append(": ").append(reason).append(' ');
            answered();
        }
    }
}
