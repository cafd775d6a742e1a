/*
 * Base dialog fragment that shows one resource's details and drives its download. The arguments
 * supply the resource and a source byte. Subclasses supply the archive path, the list of resources
 * already held, extra view setup and video playback. The int state picks the main button's label
 * and what a click does: watch a video, buy, download, wait or use. A download runs a
 * FileDownloader on its own thread whose listener relays to a DetailDialogHandler.
 * onDownloadComplete and onDownloadFailed then update the state, report a StoreEvent, and notify
 * the listener or offer a retry.
 */
package com.gallevio.baselib.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.watermark.info.WatermarkInfo;
import com.gallevio.baselib.http.FileDownloader;
import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.baselib.permission.PermissionCallback;
import com.gallevio.baselib.permission.PermissionRequest;
import com.gallevio.baselib.permission.PermissionUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.baselib.stats.ResourceTypeUtil;
import com.gallevio.baselib.stats.StoreEvent;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.view.HeaderFooterGridView;
import com.gallevio.photogrid.iab.IabUtils;

import java.io.File;
import java.util.List;

public abstract class BaseDetailDialog<T extends BaseResourcesInfo>
        extends PhotoGridDialogFragment
        implements View.OnClickListener {

    /**
     * Read from the arguments and passed as the first argument of every StoreEvent this dialog
     * reports.
     */
    public byte source;
    public T resourceInfo;
    /**
     * Set in onAttach, which runs before onCreate, so the checks in onCreate can rely on it.
     */
    public Activity activity;

    private boolean userVisible;
    protected TextView titleView;
    protected TextView descriptionView;
    protected View closeButton;
    protected View bePremiumLink;
    protected HeaderFooterGridView gridView;

    public View downloadButton;
    protected ProgressBar progressBar;

    private TextView downloadText;
    private FileDownloader downloader;
    /**
     * Thread running the current downloader; before a new one starts, the old one is waited for.
     */
    private Thread downloadThread;
    /**
     * Created anew for each download in initDownloader and wrapped by the downloader's listener.
     */
    protected DetailDialogHandler handler = null;
    /**
     * One of the DownloadState constants; onClick reads it to choose the action, and setState
     * keeps it in step with the button label.
     */
    protected int state = DownloadState.DOWNLOAD;
    /**
     * Package-visible so RetryRefreshClickListener can dismiss it; onDownloadFailed builds it once
     * and then reuses it.
     */
    AlertDialog retryDialog = null;

    private ResultListener listener;
    private DialogCallback callback;

    /**
     * localPath is where the downloader writes and filePath is the subclass's archive path; both
     * go to FileDownloader.
     */
    protected String localPath;
    protected String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, resourceInfo and localPath stay null and the check below suppresses
        // the dialog.
        if (bundle != null) {
            resourceInfo = bundle.getParcelable("resourceInfo");
            source = bundle.getByte("source");
            filePath = getArchivePath();
            // The download goes to a file named from the archive path beside it, not to the
            // archive folder itself.
            localPath = new File(filePath).getParent() + File.separator + FileUtils.toFileName(filePath);
        }
        // Decided before the dialog is created, so no empty dialog is built and shown.
        if (activity == null || activity.isFinishing() || localPath == null || resourceInfo == null) {
            setShowsDialog(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the download, then waits up to two seconds for its thread on the calling thread;
        // clearing the listener keeps later results from reaching the old host.
        cancelDownloader();
        stopDownloadThread();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the onCreate check, because a fragment with dialog showing turned off still gets
        // onCreateView; returning null leaves it without a view.
        if (activity == null || activity.isFinishing() || localPath == null || resourceInfo == null) {
            setShowsDialog(false);
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.base_detail_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title);
        descriptionView = (TextView) view.findViewById(R.id.description);
        closeButton = view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        gridView = (HeaderFooterGridView) view.findViewById(R.id.grid_view);
        gridView.setVerticalScrollBarEnabled(false);
        view.findViewById(R.id.gridcontainer).setOnClickListener(this);
        downloadText = (TextView) view.findViewById(R.id.download_text);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        bePremiumLink = view.findViewById(R.id.bepremiumlink);
        bePremiumLink.setVisibility(View.GONE);

        downloadButton = view.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        // setupViews runs after the common views are found and before the start state is chosen;
        // initViews runs after it.
        setupViews();

        // An item already in the subclass's list, matched by equals, opens in the use state;
        // otherwise valueType picks the start state.
        if (isInList(resourceInfo)) {
            setState(DownloadState.DOWNLOADED);
        } else {
            switch (resourceInfo.valueType) {
                case 0:
                case 2:
                case 3:
                    // Here only locked resources need premium: non-premium users get the
                    // watch-video state, everyone else a plain download.
                    boolean needPremium = !IabUtils.isPremiumUser() && ResourceUtils.isLockedResource(resourceInfo);
                    int state = needPremium ? DownloadState.WATCH_VIDEO : DownloadState.DOWNLOAD;
                    setState(state);
                    break;
                case 1:
                    // Type 1 shows the price while locked and the download label once unlocked.
                    setState(ResourceUtils.isLockedResource(resourceInfo) ? DownloadState.PRICE : DownloadState.PAID);
                    break;
                case 4:
                    setState(DownloadState.DOWNLOAD);
                    break;
                default:
                    setState(DownloadState.DOWNLOAD);
                    break;
            }
        }

        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the grid drop its items once the view is gone.
        if (gridView != null) {
            gridView.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must come before the window content is set, and super.onActivityCreated
        // sets it, so this order cannot change. The transparent background and the -1
        // (MATCH_PARENT) layout then let the dialog's own layout fill the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onActivityCreated(savedInstanceState);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(-1, -1);
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * Builds a fresh handler and downloader for each attempt, with 20-second connect and read
     * timeouts. The handler is assigned first because createListener builds the relay around the
     * handler current at that moment.
     */
    private void initDownloader() {
        handler = new DetailDialogHandler(this);
        downloader = new FileDownloader(resourceInfo.archivesUrl, localPath, filePath, createListener());
        downloader.setConnectTimeout(20000);
        downloader.setReadTimeout(20000);
    }

    /**
     * Subclasses may override this to supply a different relay; it must be called after handler is
     * set.
     */
    protected DetailMessageRelay createListener() {
        return new DetailMessageRelay(handler);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && bePremiumLink != null) {
            bePremiumLink.getVisibility();
        }
    }

    /**
     * Sets the state and the button label. It dereferences downloadText, so it works only after
     * onCreateView has inflated the layout. PAID and DOWNLOAD share the download label, and
     * DOWNLOADED also restores the progress bar background that doDownload cleared.
     */
    public final void setState(int newState) {
        state = newState;
        switch (state) {
            case DownloadState.WATCH_VIDEO:
                downloadText.setText(R.string.detail_dialog_watch_video);
                break;
            case DownloadState.PAID:
            case DownloadState.DOWNLOAD:
                downloadText.setText(R.string.detail_dialog_download);
                break;
            case DownloadState.DOWNLOADING:
                downloadText.setText(R.string.base_download_text);
                break;
            case DownloadState.DOWNLOADED:
                downloadText.setText(R.string.detail_dialog_use);
                progressBar.setBackgroundResource(R.drawable.bg_detail_dialog_progressbar_normal);
                break;
            case DownloadState.PRICE:
                downloadText.setText(getLocalPrice());
                break;
        }
    }

    /**
     * Falls back to an empty label when no resource is set.
     */
    private String getLocalPrice() {
        return resourceInfo != null ? resourceInfo.localPrice : "";
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the host is gone or finishing are ignored.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.download_btn) {
            // Each state maps to one action and reports its own status byte; PRICE reports nothing
            // and hands over to the DialogCallback.
            switch (state) {
                case DownloadState.WATCH_VIDEO:
                    reportStatus((byte) 4);
                    playVideo();
                    break;
                case DownloadState.PRICE:
                    if (callback != null) {
                        callback.onStop();
                    }
                    break;
                case DownloadState.PAID:
                case DownloadState.DOWNLOAD:
                    reportStatus((byte) 3);
                    requestDownload();
                    break;
                case DownloadState.DOWNLOADING:
                    // A click while downloading is ignored outright and skips the resource type
                    // lookup below.
                    return;
                case DownloadState.DOWNLOADED:
                    reportStatus((byte) 5);
                    if (listener != null) {
                        listener.onComplete(resourceInfo);
                    }
                    break;
            }
            ResourceTypeUtil.getResourceType(resourceInfo);
        } else if (id == R.id.bepremiumlink && callback != null) {
            callback.onRetry();
        }
    }

    private PermissionRequest permissionHelper = null;

    /**
     * Without storage permission it asks for WRITE_EXTERNAL_STORAGE, and only onGranted starts the
     * download, while a denial opens the permission settings. The button is made clickable again
     * at once, since no download started.
     */
    public final void requestDownload() {
        if (!PermissionUtils.hasStoragePermission(getContext())) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionRequest(getActivity(), R.string.permission_store_dialog_hint, (byte) 1);
            }
            permissionHelper.request(new PermissionCallback() {
                @Override
                public void onGranted() {
                    doDownload();
                }

                @Override
                public void onDenied() {
                    PermissionUtils.openPermissionSettings(BaseDetailDialog.this);
                }

                @Override
                public void onRationaleNeeded() {

                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (downloadButton != null) {
                downloadButton.setClickable(true);
            }
            return;
        }
        doDownload();
    }

    /**
     * Shows the network error dialog and stops when offline; does nothing without an archive URL.
     * Otherwise it locks the button so repeat clicks do nothing, clears the progress background,
     * waits for any earlier thread and starts the new one.
     */
    protected final void doDownload() {
        if (!NetworkUtils.isAnyNetworkConnected(getActivity())) {
            NetworkUtils.showNetworkErrorDialog(getActivity());
            return;
        }
        if (resourceInfo != null && !TextUtils.isEmpty(resourceInfo.archivesUrl)) {

            initDownloader();

            if (progressBar != null && downloader != null) {
                setState(DownloadState.DOWNLOADING);
                progressBar.setBackgroundResource(0);
                if (downloadButton != null) {
                    downloadButton.setClickable(false);
                }
                stopDownloadThread();
                downloadThread = new Thread(downloader, "BaseDetailDialog");
                downloadThread.start();
            }
        }
    }

    /**
     * Waits at most two seconds for the thread to end, then forgets it whether or not it finished;
     * the thread is not interrupted.
     */
    private void stopDownloadThread() {
        if (downloadThread != null) {
            try {
                downloadThread.join(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadThread = null;
        }
    }

    /**
     * The id string must parse as a long. A non-numeric id, a null resource or any failure while
     * reporting is swallowed, so nothing is sent and nothing is thrown.
     */
    private void reportStatus(byte status) {
        try {
            long id = Long.valueOf(resourceInfo.id);
            StoreEvent event = new StoreEvent(source, getSourceType(), (byte) 2, status, id);
            event.report();
        } catch (Exception e) {

        }
    }


    /**
     * Status 1 is reported on every start, so a dialog that starts again after being hidden
     * reports again.
     */
    @Override
    public void onStart() {
        super.onStart();
        reportStatus((byte) 1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelDownloader();

    }

    @Override
    public void dismiss() {
        // The state-loss variant does not throw when the host has already saved its state; every
        // dismiss also posts a new WatermarkInfo on the EventBus.
        dismissAllowingStateLoss();
        EventBus.getInstance().post(new WatermarkInfo());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelDownloader();
    }


    /**
     * Nulling the field makes the repeated calls from dismiss, cancel and detach harmless.
     */
    private void cancelDownloader() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result with request code 1003 comes back and storage permission is now granted,
        // the download that was waiting on it starts.
        if (requestCode == 1003 && PermissionUtils.hasStoragePermission(getContext())) {
            doDownload();
        }
    }


    /**
     * Expects msg.obj to be a String, which goes to the listener with the resource; any other type
     * throws ClassCastException. The state and the report are updated before the listener runs.
     */
    protected void onDownloadComplete(final Message msg) {
        if (downloadButton != null) {
            downloadButton.setClickable(true);
        }
        setState(DownloadState.DOWNLOADED);
        reportStatus((byte) 6);
        ResourceTypeUtil.getResourceType(resourceInfo);


        if (listener != null) {
            listener.onResult(resourceInfo, (String) msg.obj);
        }
    }

    // Resets the download button and shows a dialog that offers to retry the download.
    void onDownloadFailed(Message msg) {
        if (downloadButton != null) {
            downloadButton.setClickable(true);
        }
        // Reports status 7 and returns to DOWNLOAD, so the main button can start the download
        // again.
        reportStatus((byte) 7);
        setState(DownloadState.DOWNLOAD);
        ResourceTypeUtil.getResourceType(resourceInfo);
        progressBar.setProgress(0);
        progressBar.setBackgroundResource(R.drawable.bg_detail_dialog_progressbar_normal);
        // Built once and not cancelable by back or an outside touch, so the user must pick retry
        // or cancel; later failures show the same dialog again.
        if (retryDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_retry_dialog, null);
            view.findViewById(R.id.download_refresh).setOnClickListener(new RetryRefreshClickListener(this));
            retryDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(view).setTitle(R.string.base_download_failed)
                    .setNegativeButton(R.string.base_download_cancel, new RetryCancelClickListener(this)).setCancelable(false).create();
            retryDialog.setCanceledOnTouchOutside(false);
        }
        retryDialog.show();
    }


    /**
     * Called at the end of onCreateView, after the start state is set.
     */
    protected abstract void initViews();

    protected abstract void setupViews();


    /**
     * Runs when the button is clicked in the WATCH_VIDEO state, after status 4 is reported.
     */
    protected abstract void playVideo();


    /**
     * Second argument of every StoreEvent this dialog reports.
     */
    protected abstract byte getSourceType();

    /**
     * Read once in onCreate; it must be non-null, because its parent folder and a file name
     * derived from it form localPath.
     */
    protected abstract String getArchivePath();


    /**
     * Gets onComplete when the user taps use and onResult after a finished download; cleared on
     * detach.
     */
    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Gets onStop when the price button is tapped and onRetry from a click on the premium link.
     */
    public final void setCallback(DialogCallback call) {
        callback = call;
    }


    /**
     * Membership uses List.contains and so depends on T's equals; a null list counts as not
     * containing the item.
     */
    public final boolean isInList(T info) {
        List<T> list = getResourceList();
        return list != null && list.contains(info);
    }

    protected abstract List<T> getResourceList();


    public int getDialogType() {
        return 99;
    }
}
