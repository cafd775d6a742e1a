package com.gallevio.photogrid.release.filter;

import android.os.Bundle;
import android.widget.Toast;

import com.gallevio.ad.loader.UnityAdsHelper;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.ui.BaseDetailDialog;
import com.gallevio.baselib.ui.DialogCallback;
import com.gallevio.baselib.ui.DownloadState;
import com.gallevio.baselib.ui.ResultListener;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterUtils;
import com.gallevio.photogrid.iab.Inventory;
import com.gallevio.photogrid.iab.IabUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Collections;
import java.util.List;

/**
 * The detail and purchase dialog of a filter pack, made by FilterGroupDetailDialogFactory: it
 * downloads the pack into the downloaded list when its files are whole, and sells a paid pack only
 * when the billing service reports it bought, and unlocks a pack locked behind a video ad once that
 * video is watched to its end.
 */
public class FilterGroupDetailDialog extends BaseDetailDialog<FilterGroupInfo> {
    /** The Unity Ads placement of the video, the one the launcher's entry plays. */
    private static final String VIDEO = "video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListener(new ResultListener<FilterGroupInfo>() {
            @Override
            public void onResult(FilterGroupInfo info, String path) {
                // A pack missing a file its plugin names is deleted by the check and offered again.
                if (FilterUtils.isValid(info)) {
                    FilterDownloadManager.getInstance().addItem(info);
                } else {
                    setState(DownloadState.DOWNLOAD);
                    progressBar.setProgress(0);
                    Toast.makeText(getContext(), R.string.base_download_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete(FilterGroupInfo info) {
                dismiss();
            }
        });
        setCallback(new DialogCallback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onStop() {
                buy();
            }
        });
    }

    /** A paid pack becomes downloadable once the billing service holds its purchase. */
    void buy() {
        Inventory inventory = IabUtils.queryInventory(getContext(), Collections.singletonList(resourceInfo.product_id));
        if (resourceInfo.product_id != null && inventory.hasPurchase(resourceInfo.product_id)) {
            resourceInfo.lockState = BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED;
            setState(DownloadState.PAID);
        } else {
            Toast.makeText(getContext(), R.string.imagelib_not_bought, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setupViews() {
        titleView.setText(resourceInfo.name);
        descriptionView.setText(resourceInfo.author);
    }

    @Override
    protected void initViews() {
    }

    /** A ready video is played; watched to its end, it unlocks the pack for download. */
    @Override
    protected void playVideo() {
        if (!UnityAdsHelper.isAdReady(VIDEO)) {
            Toast.makeText(getContext(), R.string.store_no_video, Toast.LENGTH_SHORT).show();
            return;
        }
        UnityAdsHelper.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // This video's alone: a later one unlocks nothing here.
                UnityAdsHelper.setListener(null);
                if (result == UnityAds.FinishState.COMPLETED) {
                    FilterDownloadManager.unlock(resourceInfo.packageName);
                    resourceInfo.lockState = BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED;
                    setState(DownloadState.DOWNLOAD);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        });
        UnityAdsHelper.showAd(getActivity(), VIDEO);
    }

    @Override
    protected byte getSourceType() {
        return source;
    }

    @Override
    protected String getArchivePath() {
        return FilterUtils.getDirPath(resourceInfo.packageName, resourceInfo.versionCode);
    }

    @Override
    protected List<FilterGroupInfo> getResourceList() {
        return FilterDownloadManager.getInstance().getItems();
    }
}
