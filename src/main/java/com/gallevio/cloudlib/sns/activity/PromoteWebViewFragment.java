/*
 * Web view fragment that loads a promotion URL and, in onGooglePlayOpened, records an analytics
 * event chosen by the numeric source and labelled with fromTag. newInstance sets the three values
 * on fields. onCreateView restores them from the arguments before the base view is created, so
 * they survive re-creation by the framework.
 */
package com.gallevio.cloudlib.sns.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.cloudlib.sns.main.MainBaseWebViewFragment;

import comroidapp.baselib.util.DebugLog;

public class PromoteWebViewFragment extends MainBaseWebViewFragment {
    /**
     * These are the defaults when no arguments exist: an empty url, and source 0, which matches no
     * tracking case.
     */
    String url = "";
    int source = 0;
    String fromTag = "";

    /**
     * The values are also kept in the arguments Bundle, so a fragment the framework
     * re-creates gets them back.
     */
    public static PromoteWebViewFragment newInstance(String url, int source, String fromTag) {
        final PromoteWebViewFragment fragment = new PromoteWebViewFragment();
        fragment.url = url;
        fragment.source = source;
        fragment.fromTag = fromTag;
        Bundle args = new Bundle();
        args.putString("promote_url", url);
        args.putInt("promote_source", source);
        args.putString("promote_from_tag", fromTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Each read falls back to the current field value when the key is missing.
            url = args.getString("promote_url", url);
            source = args.getInt("promote_source", source);
            fromTag = args.getString("promote_from_tag", fromTag);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final String getUrl() {
        return url;
    }

    @Override
    protected final void onLoadResult(boolean result) {
        super.onLoadResult(result);
    }

    @Override
    protected final void onGooglePlayOpened() {
        int mSource = source;
        String mFromTag = fromTag;
        FragmentActivity activity = getActivity();
        // TextUtils.isEmpty is also true for null, so a null or empty tag, or a fragment no longer
        // attached to an activity, records nothing.
        if (TextUtils.isEmpty(mFromTag) || activity == null) {
            return;
        }
        // Sources 1 to 5 each track an event, and sources 1 and 2 also write a debug line; any
        // other source does nothing.
        switch (mSource) {
            case 1:
                DebugLog.log("go to google play success from activity = " + mFromTag);
                new StringBuilder("Promote/GooglePlay/FromActivities/").append(mFromTag);
                AnalyticsTracker.trackEvent();
                break;

            case 2:
                new StringBuilder("Promote/GooglePlay/FromExplorerGuide/").append(mFromTag);
                AnalyticsTracker.trackEvent();
                DebugLog.log("go to google play success from explorer guide = " + mFromTag);
                break;

            case 3:
                new StringBuilder("Promote/GooglePlay/FromHomeWebCard/").append(mFromTag);
                AnalyticsTracker.trackEvent();
                break;

            case 4:
                new StringBuilder("Promote/GooglePlay/FromFeed/").append(mFromTag);
                AnalyticsTracker.trackEvent();
                break;

            case 5:
                new StringBuilder("Splash/GooglePlay/FromSplashAd/").append(mFromTag);
                AnalyticsTracker.trackEvent();
                break;
            default:
        }
    }
}
