/*
 * Decides whether to show an interstitial, a native-ad dialog or nothing, and preloads both kinds
 * beforehand. Its state lives in AppConfig: a daily request counter with its day stamp, one show
 * counter per ad type and the time of the last shown ad. showAdIfNeeded resets the show counters
 * on a new day and starts loads for each enabled type under its limit. requestAd counts the
 * request and checks the request threshold and the interval since the last ad. It then shows the
 * first type in the configured order that is switched on, under its limit and has a cached ad.
 */
package com.gallevio.ad.provider;

import android.app.Activity;

import com.cmcm.adsdk.interstitial.InterstitialAdManager;
import com.cmcm.b.a.a_2;
import com.gallevio.ad.config.AdConfig;
import com.gallevio.ad.config.AdStatHelper;
import com.gallevio.ad.core.AdWrapper;
import com.gallevio.ad.loader.AdManager;
import com.gallevio.ad.loader.PgResultPageInterstitialLoader;
import com.gallevio.ad.loader.PgResultPageNativeLoader;
import com.gallevio.ad.view.AdDialog;
import com.gallevio.baselib.app.AppIdentity;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.stats.AdPreResultEvent;

public final class AdDisplayController {
    /**
     * May be null; every use checks it. The wrapped callbacks below read this field when an event
     * fires, so a later setCallback still takes effect for an ad already shown.
     */
    AdCallback callback;
    private Activity activity;
    /**
     * Passed only to AdDialog on the native path.
     */
    private int chargingPlacementType;

    public AdDisplayController(Activity activity, int placementType) {
        this.activity = activity;
        this.chargingPlacementType = placementType;
    }

    public final void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Preloads ads ahead of requestAd. For each type that is switched on and listed in the ad
     * order, it starts a load unless that type's show counter has reached its nonzero limit.
     */
    public static void showAdIfNeeded() {
        long lastDisplayTime = System.currentTimeMillis();
        // The day check is against the last shown ad, and this method never writes that time. So
        // the counters are zeroed on every call until requestAd shows an ad today.
        if (!DateUtils.isSameDay(lastDisplayTime, AppConfig.getLong("business_result_page_last_show_ad_time", 0L))) {
            // A new day: reset the daily show counters
            AppConfig.putInt("business_result_page_show_interstitial_time", 0);
            AppConfig.putInt("business_result_page_show_native_times", 0);
        }
        boolean switchOn;
        if (AdConfig.isFunctionSwitchOn() && isAdTypeEnabled("fn")) {
            int functionLimit = AdConfig.getFunctionLimit();
            switchOn = false;
            // A limit of 0 means no cap: switchOn stays false and the load goes ahead. Example:
            // limit 3 with 3 natives shown today sets switchOn and skips the load.
            if (functionLimit != 0) {
                if (AppConfig.getInt("business_result_page_show_native_times", 0) >= functionLimit) {
                    switchOn = true;
                } else {
                    switchOn = false;
                }
            }
            if (!switchOn) {
                // Native loads go through the sub id's loader, interstitials through the app id's.
                AdManager.getInstance().getLoader(AppIdentity.appSubId).load();
            }
        }
        if (AdConfig.isInterstitialSwitchOn() && isAdTypeEnabled("i")) {
            int interstitialLimit = AdConfig.getInterstitialLimit();
            switchOn = false;
            if (interstitialLimit != 0) {
                if (AppConfig.getInt("business_result_page_show_interstitial_time", 0) >= interstitialLimit) {
                    switchOn = true;
                } else {
                    switchOn = false;
                }
            }
            if (!switchOn) {
                AdManager.getInstance().getInterstitialLoader(AppIdentity.appId).loadAds();
            }
        }
    }

    /**
     * True only for an exact, case-sensitive match in AdConfig's ad order; a null or empty order
     * gives false.
     */
    private static boolean isAdTypeEnabled(String adType) {
        String[] adOrder = AdConfig.getAdOrder();
        if (adOrder != null && adOrder.length > 0) {
            for (String str : adOrder) {
                if (adType.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts this request, then either shows an ad or reports dismissal. Each path that shows
     * nothing ends with callback.onAdDismissed when a callback is set. The two show paths forward
     * it later from the shown ad's own callback.
     */
    public final void requestAd() {
        int hasDownloadTimes;
        long lastDisplayTime = System.currentTimeMillis();
        // The first request of a day stamps the day and counts from 0.
        if (!DateUtils.isSameDay(lastDisplayTime, AppConfig.getLong("business_result_page_last_saved_time", 0L))) {
            AppConfig.putLong("business_result_page_last_saved_time", lastDisplayTime);
            hasDownloadTimes = 0;
        } else {
            hasDownloadTimes = AppConfig.getInt("business_result_page_has_saved_times", 0);
        }
        AppConfig.putInt("business_result_page_has_saved_times", hasDownloadTimes + 1);
        // The check uses the count from before this request. Example: saved limit 2 gives false
        // for the day's first two requests (counts 0 and 1) and true from the third.
        boolean saveTimesReach = hasDownloadTimes >= AdConfig.getSavedLimit();
        // While no ad has been shown yet, the stored time is 0, so the interval test passes.
        boolean isIntervalOut = lastDisplayTime - AppConfig.getLong("business_result_page_last_show_ad_time", 0L) >= AdConfig.getAdIntervalMillis();
        if (saveTimesReach && isIntervalOut) {
            String[] adOrder = AdConfig.getAdOrder();
            if (adOrder != null && adOrder.length != 0) {
                String adType = "";
                int dismissedCount = 0;
                // Pick the first ad type in the configured order that may be shown now
                for (String type : adOrder) {
                    // Interstitial entries match "i" in any case; native entries below need
                    // exactly "fn".
                    if ("i".equalsIgnoreCase(type)) {
                        int shownTimes = AppConfig.getInt("business_result_page_show_interstitial_time", 0);
                        int interstitialLimit = AdConfig.getInterstitialLimit();
                        boolean limitReached;
                        if (interstitialLimit != 0) {
                            limitReached = shownTimes >= interstitialLimit;
                        } else {
                            limitReached = false;
                        }
                        boolean isInterstitialSwitchOn = AdConfig.isInterstitialSwitchOn();
                        boolean hasCache = AdManager.getInstance().getInterstitialLoader(AppIdentity.appId).hasCache();
                        // Only the first failing reason is reported, so each skipped type adds
                        // exactly one dismissal event.
                        if (!isInterstitialSwitchOn) {
                            AdPreResultEvent.onAdDismissed();
                        } else if (limitReached) {
                            AdPreResultEvent.onAdDismissed();
                        } else if (!hasCache) {
                            AdPreResultEvent.onAdDismissed();
                        }
                        // The counter and last-show time are written when the type is chosen,
                        // before the show. So a show that later throws still counts against the
                        // daily limit and the interval.
                        if (hasCache && isInterstitialSwitchOn && !limitReached) {
                            adType = "i";
                            AppConfig.putInt("business_result_page_show_interstitial_time", shownTimes + 1);
                            AppConfig.putLong("business_result_page_last_show_ad_time", System.currentTimeMillis());
                            break;
                        }
                    } else if ("fn".equals(type)) {
                        int shownTimes = AppConfig.getInt("business_result_page_show_native_times", 0);
                        int functionLimit = AdConfig.getFunctionLimit();
                        boolean limitReached;
                        if (functionLimit != 0) {
                            limitReached = shownTimes >= functionLimit;
                        } else {
                            limitReached = false;
                        }
                        boolean isFunctionSwitchOn = AdConfig.isFunctionSwitchOn();
                        boolean hasCache = ((PgResultPageNativeLoader) AdManager.getInstance().getLoader(AppIdentity.appSubId)).hasCache();
                        if (!isFunctionSwitchOn) {
                            AdPreResultEvent.onAdDismissed();
                        } else if (limitReached) {
                            AdPreResultEvent.onAdDismissed();
                        } else if (!hasCache) {
                            AdPreResultEvent.onAdDismissed();
                        }
                        if (hasCache && isFunctionSwitchOn && !limitReached) {
                            adType = "fn";
                            AppConfig.putInt("business_result_page_show_native_times", shownTimes + 1);
                            AppConfig.putLong("business_result_page_last_show_ad_time", System.currentTimeMillis());
                            break;
                        }
                    } else {
                        // Entries that are neither type are only counted, for the all-unknown case
                        // in default.
                        dismissedCount++;
                    }
                }
                // An empty adType means no entry qualified.
                switch (adType) {
                    case "i": {
                        AdWrapper adWrapper = AdManager.getInstance().getInterstitialLoader(AppIdentity.appId).getAdWrapper();
                        final String adName;
                        // adName, the type name of the native ad inside the interstitial manager,
                        // falls back to an empty string when any link is null, and feeds the stat
                        // tag.
                        if (adWrapper == null) {
                            adName = "";
                        } else {
                            InterstitialAdManager api = adWrapper.getAdManager();
                            if (api != null) {
                                a_2 mNative = PgResultPageInterstitialLoader.getNativeAd(api);
                                if (mNative != null) {
                                    adName = mNative.getAdTypeName();
                                } else {
                                    adName = "";
                                }
                            } else {
                                adName = "";
                            }
                        }
                        final String statTag = AdStatHelper.buildStatTag(AppIdentity.appId, adName);
                        // Forwards both events to this controller's callback, looked up when each
                        // fires; display also records a shown stat.
                        adWrapper.setCallback(new AdCallback() {
                            final String adSource = adName;
                            final String adId = statTag;

                            @Override
                            public final void onAdDisplayed() {
                                AdPreResultEvent.onAdShown();
                                if (AdDisplayController.this.callback != null) {
                                    AdDisplayController.this.callback.onAdDisplayed();
                                }
                            }

                            @Override
                            public final void onAdDismissed() {
                                AdPreResultEvent.enabled = false;
                                if (AdDisplayController.this.callback != null) {
                                    AdDisplayController.this.callback.onAdDismissed();
                                }
                            }
                        });
                        // Set before show; the wrapper's dismissal callback clears it again.
                        AdPreResultEvent.enabled = true;
                        try {
                            adWrapper.show();
                        } catch (Exception e) {
                            // A throwing show is treated as an immediate dismissal.
                            if (this.callback != null) {
                                this.callback.onAdDismissed();
                            }
                            return;
                        }
                        return;
                    }
                    case "fn": {
                        // The native ad appears in a dialog built on the stored activity and
                        // placement type. Its callback only forwards to this controller's
                        // callback, with no stat events.
                        AdDialog adDialog = new AdDialog(this.activity, this.chargingPlacementType);
                        adDialog.setCallback(new AdCallback() {
                            @Override
                            public final void onAdDisplayed() {
                                if (AdDisplayController.this.callback != null) {
                                    AdDisplayController.this.callback.onAdDisplayed();
                                }
                            }

                            @Override
                            public final void onAdDismissed() {
                                if (AdDisplayController.this.callback != null) {
                                    AdDisplayController.this.callback.onAdDismissed();
                                }
                            }
                        });
                        adDialog.show();
                        return;
                    }
                    default: {
                        // If no entry was "i" or "fn", none has reported a dismissal stat, so one
                        // is reported here; otherwise each known type already reported its own.
                        if (dismissedCount == adOrder.length) {
                            AdPreResultEvent.onAdDismissed();
                        }
                        if (this.callback != null) {
                            this.callback.onAdDismissed();
                        }
                        return;
                    }
                }
            }
            // Reached only with a null or empty ad order.
            AdPreResultEvent.onAdDismissed();
            if (this.callback != null) {
                this.callback.onAdDismissed();
            }
            return;
        }
        // At most one of the two reasons is reported. Since the combined check failed, exactly one
        // is.
        if (!saveTimesReach) {
            AdPreResultEvent.onAdDismissed();
        } else if (!isIntervalOut) {
            AdPreResultEvent.onAdDismissed();
        }
        if (this.callback != null) {
            this.callback.onAdDismissed();
        }
    }
}
