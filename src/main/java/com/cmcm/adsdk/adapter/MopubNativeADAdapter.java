/*
 * Adapts the MoPub native ad SDK to the loader's adapter contract. loadNativeAd reads the
 * "placementid" entry and starts an inner MoPubNativeAd. That object builds a MoPubNative request
 * whose renderer accepts only StaticNativeAd. On load it copies the static ad's text, image URLs
 * and rating into the base ad fields, then reports success or failure to the outer adapter. The
 * view can only be registered after a load, because registration needs the NativeAd.
 * unregisterView destroys the request and both ad objects.
 */
package com.cmcm.adsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.adsdk.base.CMBaseNativeAd;
import com.gallevio.ad.log.AdLog;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeAd.MoPubNativeEventListener;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Map;

public class MopubNativeADAdapter extends NativeloaderAdapter {

	String TAG = "MopubNativeADAdapter";

    @Override
    public void loadNativeAd(Context context, Map<String, Object> mapExtra) {
        // A value under "placementid" that is not a String throws ClassCastException here, outside
        // the try block in loadAd, so it reaches the caller instead of notifyNativeAdFailed.
        String pos = (String) mapExtra.get("placementid");
        // A new wrapper is built on every call. After this, it is reached only through the MoPub
        // callbacks it registers as listener.
        MoPubNativeAd mopubAd = new MoPubNativeAd(this, context, pos);
        mopubAd.loadAd();
    }

    @Override
    public String getAdKeyType() {
        return "mp";
    }

    @Override
    public long getDefaultCacheTime() {
        // 3600000 ms is one hour.
        return 3600000L;
    }

	@Override
	public String getReportPkgName(String key) {
		return "com.mopub.ad";
	}

	@Override
	public int getReportRes(String key) {
		return 3003;
	}
    
    /**
     * Serves as both the loaded ad handed to the loader and the MoPub listener for network results
     * and impression or click events.
     */
    class MoPubNativeAd extends CMBaseNativeAd implements MoPubNativeNetworkListener, MoPubNativeEventListener {

        final MopubNativeADAdapter adapter;
        Context mContext;
        String mPosId;
        MoPubNative mMopubAd;

        NativeAd mNativeAd;
        StaticNativeAd mStaticNativeAd;
        
        public MoPubNativeAd(MopubNativeADAdapter adapter, Context context,
                String pos) {
            this.adapter = adapter;
            mContext = context;
            mPosId = pos;
            
        }

        public void loadAd() {
            try {
                // Passing this as the network listener routes the result to onNativeLoad or
                // onNativeFail.
                mMopubAd = new MoPubNative(mContext, mPosId, this);
                RequestParameters params = new RequestParameters.Builder().build();
                // Renderer that only accepts static native ads; the app draws the views itself
                mMopubAd.registerAdRenderer(new MoPubAdRenderer() {
                    @Override
                    public boolean supports(BaseNativeAd ad) {
                        // Any other ad type is rejected by this renderer. createAdView and
                        // renderAdView do nothing, so MoPub never builds a view here.
                        if (ad instanceof StaticNativeAd) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public View createAdView(Context context, ViewGroup group) {
                        return null;
                    }

                    @Override
                    public void renderAdView(View view, BaseNativeAd ad) {}
                });
                mMopubAd.makeRequest(params);
            } catch (Throwable e) {
                adapter.notifyNativeAdFailed(e.toString());
            }
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // mNativeAd is null before onNativeLoad and after unregisterView, so registration is
            // refused in both states.
            if (mNativeAd == null) {
                AdLog.logEvent(adapter.TAG, "Err: failed to register view for ad, invalid status");
                return false;
            }
            
            // The listener is attached here, so onImpression and onClick fire only for a
            // registered view.
            mNativeAd.setMoPubNativeEventListener(this);
            // Set up the view to render the Mopub native ad onscreen
            mNativeAd.prepare(view);
            // mStaticNativeAd stays null when the loaded ad was not static, so only prepare runs
            // in that case.
            if(mStaticNativeAd != null)
                mStaticNativeAd.recordImpression(view);
            return true;
        }

        @Override
        public void unregisterView() {
            // Each field is nulled after destroy, so a second call does nothing and later
            // registration returns false.
            if(mMopubAd != null){
                mMopubAd.destroy();
                mMopubAd = null;
            }
            
            if(mNativeAd != null){
                mNativeAd.destroy();
                mNativeAd = null;
            }
            
            if(mStaticNativeAd != null){
                mStaticNativeAd.destroy();
                mStaticNativeAd = null;
            }
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // This is stored before setNativeData because that method reads it.
            mNativeAd = nativeAd;
            
            // If MoPub returns a non-static base ad, setNativeData returns false and the load is
            // reported failed, though mNativeAd remains set.
            if(setNativeData()){
                adapter.notifyNativeAdLoaded(this);
            } else {
                adapter.notifyNativeAdFailed("onNativeLoad but set data fail");
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            adapter.notifyNativeAdFailed(errorCode.toString());
        }

        @Override
        public void onImpression(View view) {
            // The impression listener comes from the base class and is called only when one has
            // been set.
            if(mImpressionListener != null){
                mImpressionListener.onLoggingImpression();
            }
        }

        @Override
        public void onClick(View view) {
            notifyNativeAdClick(this);
        }
        
        private boolean setNativeData() {
            if(mNativeAd == null){
                return false;
            }
            
            BaseNativeAd baseAd = mNativeAd.getBaseNativeAd();
            // The field is not cleared for other types. On a first load it is still null, so the
            // next check fails.
            if(baseAd instanceof StaticNativeAd){
                mStaticNativeAd = (StaticNativeAd) baseAd;
            }
            
            if(mStaticNativeAd == null){
                return false;
            }
            
            // Null values are skipped, so those base fields keep whatever they held before.
            if(mStaticNativeAd.getTitle() != null){
                setTitle(mStaticNativeAd.getTitle());
            }
            
            if(mStaticNativeAd.getText() != null){
                setAdBody(mStaticNativeAd.getText());
            }
            
            if(mStaticNativeAd.getMainImageUrl() != null){
                setAdCoverImageUrl(mStaticNativeAd.getMainImageUrl());
            }
            
            if(mStaticNativeAd.getIconImageUrl() != null){
                setAdIconUrl(mStaticNativeAd.getIconImageUrl());
            }
            
            if(mStaticNativeAd.getCallToAction() != null){
                setAdCallToAction(mStaticNativeAd.getCallToAction());
            }
            
            if(mStaticNativeAd.getStarRating() != null){
                setAdStarRate(mStaticNativeAd.getStarRating());
            }
        
            return true;
        }

        @Override
        public String getAdTypeName() {
            // This is the same "mp" key that the adapter returns from getAdKeyType.
            return "mp";
        }
    }
}
