package com.gallevio.cloudlib.sns.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in a fragment. Links to the Play store leave the page for the store app.
 */
public abstract class MainBaseWebViewFragment extends Fragment {
    /**
     * Read once, when the view is made. The page loaded is this URL.
     */
    protected abstract String getUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // A main-frame error sets this so that the next onPageFinished, which the WebView also
            // calls after a failed load, reports no success. It is then cleared for the next load.
            private boolean mainFrameFailed;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market://") || url.contains("play.google.com/store")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        onGooglePlayOpened();
                    } catch (ActivityNotFoundException e) {
                        onLoadResult(false);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mainFrameFailed) {
                    mainFrameFailed = false;
                } else {
                    onLoadResult(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    mainFrameFailed = true;
                    onLoadResult(false);
                }
            }
        });
        webView.loadUrl(getUrl());
        return webView;
    }

    /** Whether the page loaded. */
    protected void onLoadResult(boolean result) {
    }

    /** The page sent the user to the Play store. */
    protected void onGooglePlayOpened() {
    }
}
