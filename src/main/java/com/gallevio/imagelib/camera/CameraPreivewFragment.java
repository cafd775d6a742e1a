/*
 * Builds the camera screen and runs its capture, recording, panel and permission logic.
 * onCreateView inflates the layout and wires the CameraController, the FaceStickerController, the
 * self-timer, the record progress and the button and seek bar listeners. onResume then does one of
 * two things: it requests the camera and storage permissions through PermissionRequest with a
 * CameraPermissionCallback, or it starts the preview. onPause stops the timer, any recording, the
 * orientation detector, the music and the controller. A shot goes from a shutter button or a
 * volume key through isCaptureEnabled and startCapture to the self-timer or takePicture;
 * captureListener writes the resulting bitmap as a JPEG and posts onSaved. A video runs from
 * startRecording, which hands a VideoEncoder to the controller, to stopRecording, which detaches
 * and stops it and saves the file; package-visible fields and static setters hold the state shared
 * with the nested listeners and the package's callback classes.
 */
package com.gallevio.imagelib.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevio.baselib.common.ClickTracker;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.permission.PermissionRequest;
import com.gallevio.baselib.permission.PermissionUtils;
import com.gallevio.baselib.stats.CameraEvent;
import com.gallevio.baselib.stats.ClipEvent;
import com.gallevio.baselib.stats.PermissionEvent;
import com.gallevio.imagelib.camera.panel.FacePanelListener;
import com.gallevio.imagelib.filter.CameraFilterListView;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.music.MusicInfo;
import com.gallevio.imagelib.resources.music.MusicUtils;
import com.photogrid.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.face.StickerConfig;
import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;

import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * The camera screen: the live preview with its gestures, the filter strip and its strength bar,
 * the sticker and music panels, the self-timer, photo capture and video recording with its time
 * limit. Its event handlers are its nested classes and the camera package's Camera*Listener,
 * Camera*Callback, PreviewTouchListener, FaceIndicatorObserver, RecordTimeListener,
 * StickerReloadCallback and FilterBitmapProvider classes.
 */
public class CameraPreivewFragment extends Fragment implements StickerCallback {
    /** Told when the screen fails or asks to be left. */
    public interface CameraListener {
        /**
         * Reached here only through ErrorNotifier, which looks up the listener when it runs rather
         * than when the error is posted; the message is whatever the caller passed and may be
         * null.
         */
        void onError(Throwable t, String message);

        /**
         * ExitClickListener passes false here when the user confirms the exit dialog.
         */
        void onExit(boolean saved);

        /**
         * Called from onSaved after the toast, with the JPEG of a photo or the MP4 of a finished
         * recording.
         */
        void onSaved(File file);
    }

    /**
     * Request code matched in onActivityResult; a result with this code reloads the stickers
     * whatever its result code is.
     */
    static final int REQUEST_STORE = 4951;
    /**
     * Message codes that handler turns into faceFound values; any other code is ignored.
     */
    static final int MSG_FACE_COUNT = 4097;
    static final int MSG_NO_FACE = 4098;
    /**
     * Both entries must be granted for hasRequiredPermissions to return true, and the same array
     * is passed to PermissionRequest.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * May stay null; every use in this class checks it first, so the screen works without a
     * listener.
     */
    CameraListener cameraListener;
    CameraController cameraController;
    FaceStickerController cameraRenderer;
    CameraFilterListView filterListView;
    /**
     * filterListView, filterController and filterSwitcher are all assigned the same view in
     * onCreateView, so they are three names for one list.
     */
    CameraFilterListView filterController;
    CameraFilterListView filterSwitcher;
    FaceListView faceListView;
    MusicListView musicListView;
    /**
     * Stopped with false in onPause, and with true in onDestroyView and before each new track is
     * chosen.
     */
    final MediaAudioPlayer musicPlayer = new MediaAudioPlayer();
    SelfTimerController selfTimer;
    TimedProgress recordProgress;
    OrientationDetector orientationDetector;
    Dialog volumeKeyPromotionDialog;
    Dialog permissionDialog;
    final FacePanelListener facePanel = new CameraFacePanelListener(this);

    /**
     * Both handlers run on the main looper. mainHandler carries error, save and promotion-timeout
     * work, and handler carries face messages plus the zoom and hint hide tasks. onDestroyView
     * empties both.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FACE_COUNT) {
                // arg1 is read as a face count, so 3 gives true and 0 gives false.
                faceFound.onNext(msg.arg1 > 0);
            } else if (msg.what == MSG_NO_FACE) {
                faceFound.onNext(false);
            }
        }
    };
    /**
     * Subscribed by a FaceIndicatorObserver in onCreateView and unsubscribed in onDestroyView, so
     * face values pushed before the view exists or after it is gone reach no observer.
     */
    private final PublishSubject<Object> faceFound = PublishSubject.create();
    private Subscription faceFoundSubscription;

    View previewView, focusView, zoomLayout, bottomBar, bottomPanel, closeButton, switchCameraButton, sideButton,
            stickerHintView, extraPanel, indicatorView, hintLayout, faceListContainer, topBar;
    CameraCircleProgressBarView shutterButton, stickerShutterButton;
    CameraProgressBar recordBar;
    SeekBar zoomSeekBar;
    SeekBarView filterStrengthBar;
    SwitchCompat filterSwitch;
    TextView filterNameText, recordTimeText, countdownText, stickerTipView;
    private Button timerButton;

    Animation filterNameShowAnimation, filterNameHideAnimation, fadeInAnimation, countdownAnimation;
    final Runnable hideFilterNameRunnable = new HideFilterNameTask(this);
    final Runnable promotionTimeoutRunnable = new PromotionTimeout(this);
    final Runnable touchEndRunnable = () -> touchDown = false;
    /**
     * Posted 2000 ms after the zoom bar is released and removed when it is touched again, so the
     * zoom layout hides only once the user has let go for two seconds.
     */
    final Runnable hideZoomRunnable = () -> zoomLayout.setVisibility(View.GONE);
    final Runnable hideFocusRunnable = () -> focusView.setVisibility(View.GONE);
    private final Runnable hideHintRunnable = new HideHintTask(this);

    String selectedStickerId, stickerCategoryId, currentFilterName;
    byte enterFrom;
    FaceStickerInfo currentStickerInfo;
    IFilterInfo selectedFilter;
    FilterGroupInfo selectedFilterGroup;
    /**
     * Keys are the selected filter's category turned into a string, and values are the strength
     * bar's progress from 0 to 100. The same pair is also stored in AppConfig.
     */
    final Map<String, Integer> filterStrengthMap = new HashMap<>();
    boolean stickerFlag, lastStickerFlag;
    /**
     * sideButtonEnabled, showStickerPanel, stickerHintHidden and useCameraFilters start true; the
     * other flags start false.
     */
    boolean selfTimerRunning, sideButtonLocked, sideButtonEnabled = true, stickerOptions, showStickerPanel = true,
            faceListShowing, stickerApplied, extraPanelEnabled, stickerHintHidden = true, permissionMissing,
            useCameraFilters = true, touchLocked, isEffectMode, touchMoved, touchDown, filterLocked;
    /**
     * A boxed Boolean, set to false here so it never starts as null.
     */
    Boolean indicatorVisible = false;
    long lastFocusTime;
    /**
     * previewWidth and previewHeight are updated by the root view's layout change listener on
     * every layout.
     */
    int previewWidth, previewHeight, cameraMode, captureMode;
    /**
     * These flags are private, so the package's callback classes write them through the static
     * setters below.
     */
    private boolean permissionGranted, permissionRequesting, permissionDialogPending, volumeKeyShutterEnabled,
            promotionShowing, countingDown, recording, viewDestroyed, normalStickerMode = true;
    /**
     * Tag of the panel last shown in the panel area, or null when closePanels has cleared it;
     * isPanelShown and isMenuOpen compare against it.
     */
    private String shownPanel;
    /**
     * recordFile and videoEncoder are set by a successful startRecording and read by
     * stopRecording.
     */
    private File recordFile;
    private VideoEncoder videoEncoder;

    public void setCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.camera_preview_fragment, container, false);
        // With no arguments an empty Bundle is used, so both sticker strings become null and
        // enterFrom becomes 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        selectedStickerId = args.getString("sticker_id");
        stickerCategoryId = args.getString("sticker_tab");
        enterFrom = args.getByte("enter_from");
        // Reset on every new view, because a fragment can build its view again after onDestroyView
        // set this flag.
        viewDestroyed = false;
        previewView = root.findViewById(R.id.camera_preview);
        focusView = root.findViewById(R.id.camera_focus);
        topBar = root.findViewById(R.id.camera_top_bar);
        zoomLayout = root.findViewById(R.id.camera_zoom_layout);
        zoomSeekBar = root.findViewById(R.id.camera_zoom_seekbar);
        bottomBar = root.findViewById(R.id.camera_bottom_bar);
        bottomPanel = root.findViewById(R.id.camera_bottom_panel);
        faceListContainer = root.findViewById(R.id.camera_face_list_container);
        closeButton = root.findViewById(R.id.camera_close_panels);
        switchCameraButton = root.findViewById(R.id.camera_switch);
        sideButton = root.findViewById(R.id.camera_record);
        hintLayout = root.findViewById(R.id.camera_hint_layout);
        stickerHintView = root.findViewById(R.id.camera_sticker_hint);
        stickerTipView = root.findViewById(R.id.camera_sticker_tip);
        extraPanel = root.findViewById(R.id.camera_extra_panel);
        indicatorView = root.findViewById(R.id.camera_indicator);
        shutterButton = root.findViewById(R.id.camera_shutter);
        stickerShutterButton = root.findViewById(R.id.camera_sticker_shutter);
        recordBar = root.findViewById(R.id.camera_record_bar);
        filterStrengthBar = root.findViewById(R.id.camera_filter_strength);
        // The one list view is stored in all three filter fields by a chained assignment.
        filterListView = filterController = filterSwitcher = root.findViewById(R.id.camera_filter_list);
        filterSwitch = root.findViewById(R.id.camera_filter_switch);
        filterNameText = root.findViewById(R.id.camera_filter_name);
        recordTimeText = root.findViewById(R.id.camera_record_time);
        countdownText = root.findViewById(R.id.camera_countdown);
        timerButton = root.findViewById(R.id.camera_timer);

        filterNameShowAnimation = new AlphaAnimation(0f, 1f);
        filterNameShowAnimation.setDuration(300);
        filterNameHideAnimation = new AlphaAnimation(1f, 0f);
        filterNameHideAnimation.setDuration(300);
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(200);
        // Shrinks the countdown text from 1.5 times to its normal size around its centre over 500
        // ms.
        countdownAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        countdownAnimation.setDuration(500);

        Activity activity = getActivity();
        cameraController = new CameraController(activity);
        // The cast requires the camera_preview view in the layout to be a CameraGLView.
        cameraController.bindView((CameraGLView) previewView);
        cameraController.setPreviewHandler(handler);
        // captureListener is a field initializer, so it already exists before onCreateView runs.
        cameraController.setReadyCallback(captureListener);
        cameraRenderer = new FaceStickerController(activity);
        cameraRenderer.bindRenderer(cameraController, 0);
        selfTimer = new SelfTimerController(activity, new CameraSelfTimerCallback(this));
        recordProgress = new TimedProgress();
        recordProgress.setListener(new RecordTimeListener(this));
        // The shutter button is both a view driven by recordProgress and the holder of
        // recordProgress as its controller.
        recordProgress.addView(shutterButton);
        shutterButton.setController(recordProgress);
        // When the record bar reports its time is up, onRecordTimeUp stops and saves the
        // recording.
        recordBar.setOnRecordListener(this::onRecordTimeUp);
        orientationDetector = new OrientationDetector(activity);

        shutterButton.setText(R.string.iconfont_selfie_cam);
        stickerShutterButton.setText(R.string.iconfont_selfie_cam);
        // One listener serves both shutter buttons. A press while recording, counting down or
        // timing, or without permission, does nothing.
        View.OnClickListener shutter = v -> {
            if (isCaptureEnabled()) {
                startCapture(false);
            }
        };
        shutterButton.setOnClickListener(shutter);
        stickerShutterButton.setOnClickListener(shutter);
        // The side button toggles recording. It stops a running recording without checks, but
        // starts one only when isCaptureEnabled is true.
        sideButton.setOnClickListener(v -> {
            if (recording) {
                stopRecording();
            } else if (isCaptureEnabled()) {
                startRecording();
            }
        });
        root.findViewById(R.id.camera_exit).setOnClickListener(v -> showExitDialog());
        switchCameraButton.setOnClickListener(v -> cameraController.switchCamera());
        // Each press moves the self-timer to its next mode, stores the mode's index as a camera
        // setting and refreshes the button label.
        timerButton.setOnClickListener(v -> {
            SelfTimerMode mode = selfTimer.nextMode();
            AppConfig.getInstance().putCameraSetting("shutter_timer_state", mode.getIndex());
            showTimerMode();
        });
        // Sets the label once at start for the mode the self-timer already has.
        showTimerMode();
        root.findViewById(R.id.camera_music).setOnClickListener(v -> showMusicPanel());
        ((CompoundButton) root.findViewById(R.id.camera_touch_shoot)).setOnCheckedChangeListener((button, checked) -> isEffectMode = checked);
        root.findViewById(R.id.camera_filters).setOnClickListener(v -> showFilterList());
        root.findViewById(R.id.camera_stickers).setOnClickListener(v -> facePanel.onOpen());
        closeButton.setOnClickListener(v -> closePanels());
        bottomPanel.setOnClickListener(new BottomPanelClickListener(this));
        stickerTipView.setOnClickListener(new StickerTipClickListener(this));
        // isPressed filters out changes made in code, so only a user's tap selects a filter:
        // checked selects position 1 and unchecked selects position 0.
        filterSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed()) {
                filterListView.selectFilter(checked ? 1 : 0);
            }
        });
        filterListView.setListener(new CameraFilterSelectionListener(this));
        filterListView.setBitmapProvider(new FilterBitmapProvider(this));
        filterStrengthBar.setSeekBarMax(100);
        // onProgress sends every step to the renderer as the intensity, while bindSeekBar records
        // the bar's progress under the current filter category.
        filterStrengthBar.setSeekBarInferface(new SeekBarCallback() {
            @Override
            public void onProgress(int progressValue) {
                cameraRenderer.setIntensity(progressValue);
                FilterSelection.maxIndex = progressValue;
            }

            @Override
            public void bindSeekBar(SeekBar bar) {
                // Uses selectedFilter's category when one is selected, else that of
                // FilterSelection.selFilter; a category of 5 becomes the key "5".
                String category = String.valueOf(selectedFilter != null ? selectedFilter.getCategory() : FilterSelection.selFilter.getCategory());
                filterStrengthMap.put(category, bar.getProgress());
                AppConfig.getInstance().putCameraSetting(category, bar.getProgress());
            }
        });
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the zoom; progress set in code is not passed to the
                // controller.
                if (fromUser) {
                    cameraController.setZoom(progress);
                    FilterSelection.faceCountLimit = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideZoomRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideZoomRunnable, 2000L);
            }
        });
        faceFoundSubscription = faceFound.subscribe(new FaceIndicatorObserver(this));
        float density = getResources().getDisplayMetrics().density;
        // Converts 64 dp to pixels for both sizes; at a density of 3.0 each is 192 px. The cast
        // drops any fraction.
        previewView.setOnTouchListener(new PreviewTouchListener(this, (int) (64 * density), (int) (64 * density)));
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The size comes from the new bounds, so a layout from 0 to 1080 across and 0 to 1920
            // down gives 1080 by 1920.
            previewWidth = r - l;
            previewHeight = b - t;
        });
        // The selection is reset and its filter handed to the renderer before the list loads, so
        // the preview and the list start from the same default.
        FilterSelection.resetDefaults();
        cameraRenderer.setFilter(FilterSelection.selFilter);
        filterListView.loadFilters();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are checked again on every resume, because they can change while the
        // fragment is paused.
        permissionMissing = !hasRequiredPermissions();
        if (permissionMissing) {
            // permissionRequesting blocks a second request while one is in progress;
            // CameraPermissionCallback clears it on grant, denial and rationale alike.
            if (!permissionRequesting) {
                permissionRequesting = true;
                new PermissionRequest(getActivity(), R.string.camera_permission_message, (byte) 2)
                        .request(new CameraPermissionCallback(this), PERMISSIONS);
            }
        } else {
            // With every permission granted the preview starts here. Otherwise it waits for
            // refreshPermissionState after a grant.
            startPreview();
        }
    }

    @Override
    public void onPause() {
        // The self-timer is stopped first so it cannot start a shot while pausing, and an active
        // recording is stopped and saved before the controller pauses.
        selfTimer.stop();
        if (recording) {
            stopRecording();
        }
        orientationDetector.stop();
        musicPlayer.stop(false);
        cameraController.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        // Passing null removes every pending message and runnable, so no hide task, timeout or
        // face message runs against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        // Set to null after unsubscribing so a later call skips it.
        if (faceFoundSubscription != null) {
            faceFoundSubscription.unsubscribe();
            faceFoundSubscription = null;
        }
        // faceListView is null unless set elsewhere; when present, its pending work is cleared and
        // its toast dismissed.
        if (faceListView != null) {
            faceListView.clearPending();
            faceListView.dismissToast(true);
        }
        musicPlayer.stop(true);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORE) {
            // Reloads the sticker list from the items now in the download cache.
            new StickerReloadCallback(this).accept(FaceStickerDownloadCache.getInstance().getItems());
        }
    }

    /**
     * Shared by onResume and refreshPermissionState; it starts orientation tracking, resumes the
     * controller and may offer the volume-key promotion.
     */
    private void startPreview() {
        orientationDetector.start();
        cameraController.onResume();
        maybeShowVolumeKeyPromotion();
    }

    // ---- permissions and dialogs

    boolean hasRequiredPermissions() {
        // Returns false at the first permission that is not granted, so the camera alone being
        // granted is not enough.
        for (String permission : PERMISSIONS) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    void refreshPermissionState() {
        // The preview starts only while resumed. A result that arrives when not resumed leaves the
        // start to the next onResume.
        if (!permissionMissing && isResumed()) {
            startPreview();
        }
    }

    static void setPermissionGranted(CameraPreivewFragment fragment, boolean granted) {
        fragment.permissionGranted = granted;
    }

    static void setPermissionRequesting(CameraPreivewFragment fragment, boolean requesting) {
        fragment.permissionRequesting = requesting;
    }

    static void setPermissionDialogPending(CameraPreivewFragment fragment, boolean pending) {
        fragment.permissionDialogPending = pending;
    }

    /** Offers the app's permission settings; leaving it closes the camera. */
    static void onPermissionDenied(CameraPreivewFragment fragment) {
        // Returns without a dialog when the fragment is detached or the permission dialog is
        // already showing, so repeated denials do not stack dialogs.
        if (!fragment.isAdded() || (fragment.permissionDialog != null && fragment.permissionDialog.isShowing())) {
            return;
        }
        fragment.permissionDialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.camera_permission_title)
                .setMessage(R.string.camera_permission_message)
                .setPositiveButton(R.string.base_setting, new PermissionSettingsClickListener(fragment))
                .setNegativeButton(R.string.base_cancel, new PermissionCancelClickListener(fragment))
                .setOnKeyListener(new PermissionDialogKeyListener(fragment))
                .show();
    }

    /** The camera failed: the listener hears of it on the main thread. */
    void onError(Throwable t, String message) {
        mainHandler.post(new ErrorNotifier(this, t, message));
    }

    /** The Exit button leaves the screen through this dialog and its exit handler. */
    void showExitDialog() {
        // Not cancelable, so only the two buttons close it; the cancel button has no listener and
        // just dismisses.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.camera_exit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.camera_close, new ExitClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void maybeShowVolumeKeyPromotion() {
        // The promotion is shown at most twice in total. With a stored count of 0 it shows and
        // stores 1, then shows and stores 2, and after that it is skipped.
        int shown = AppConfig.getInt("volume_key_shutter_promotion_show_count", 0);
        // It is also skipped while already showing, once the volume shutter is on, or when capture
        // is not ready.
        if (shown >= 2 || promotionShowing || volumeKeyShutterEnabled || !isCaptureReady()) {
            return;
        }
        // The count is raised before the dialog shows, so a dialog closed at once still counts.
        AppConfig.putInt("volume_key_shutter_promotion_show_count", shown + 1);
        TextView text = new TextView(getActivity());
        text.setText(R.string.camera_volume_key_promotion);
        text.setPadding(48, 48, 48, 48);
        text.setOnTouchListener(new PromotionTouchListener(this));
        volumeKeyPromotionDialog = new AlertDialog.Builder(getActivity()).setView(text)
                .setOnKeyListener(new PromotionKeyListener(this))
                .setOnDismissListener(new PromotionDismissListener(this))
                .create();
        promotionShowing = true;
        // The sticker hint is hidden while the promotion shows; PromotionDismissListener restores
        // it unless stickerHintHidden is set.
        stickerHintView.setVisibility(View.GONE);
        volumeKeyPromotionDialog.show();
        // Closes the dialog after 5000 ms unless it was dismissed first, since dismissing removes
        // this runnable.
        mainHandler.postDelayed(promotionTimeoutRunnable, 5000L);
    }

    static void setVolumeKeyShutterEnabled(CameraPreivewFragment fragment, boolean enabled) {
        fragment.volumeKeyShutterEnabled = enabled;
    }

    static void setPromotionShowing(CameraPreivewFragment fragment, boolean showing) {
        fragment.promotionShowing = showing;
    }

    /** The host hands its key presses here: a volume key takes a picture once the promotion enabled it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the volume shutter on, both volume keys return true even when no shot can start, so
        // the host treats them as handled.
        if (volumeKeyShutterEnabled && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (isCaptureEnabled()) {
                startCapture(false);
            }
            return true;
        }
        return false;
    }

    // ---- reports

    void reportEvent(byte act) {
        reportEvent(act, 0);
    }

    void reportEvent(byte act, int value) {
        // The filter type falls back to 0 when FilterSelection.selFilter is null, and the value
        // argument is placed in its own slot of the report.
        CameraEvent.reportCamera((byte) 1, enterFrom, act, (byte) cameraController.getCameraFacing(),
                (byte) selfTimer.getMode().getIndex(), (byte) 0, value, FilterSelection.selFilter != null ? FilterSelection.selFilter.getType() : 0,
                0, (byte) 0, (byte) OrientationDetector.orientation.getValue(), (byte) 0, (byte) 0, 0);
    }

    void reportClipEvent(byte act, int tab) {
        ClipEvent.report((byte) tab, (byte) 1, act);
    }

    void reportStickerEvent(byte act, byte result, int millis, int stickerId) {
        reportEvent(act, stickerId);
    }

    // ---- panels

    static void setBottomPanelState(CameraPreivewFragment fragment, int state) {
        // A state of 1 shows the bottom panel, and any other value hides it with GONE.
        fragment.bottomPanel.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /** Shows the view as the one panel of the panel area, under the tag. */
    static void showPanelView(CameraPreivewFragment fragment, View view, String tag) {
        // The container is emptied and the view taken from any former parent first, because
        // Android lets a view have only one parent and addView throws otherwise.
        ViewGroup container = (ViewGroup) fragment.faceListContainer;
        container.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        fragment.shownPanel = tag;
        fragment.bottomPanel.setVisibility(View.VISIBLE);
    }

    boolean isPanelShown(String tag) {
        // True only when the tag matches and the bottom panel is on screen; a null shownPanel
        // gives false, and tag itself must not be null.
        return tag.equals(shownPanel) && bottomPanel.isShown();
    }

    void setStickerPanelVisibility(int visibility) {
        faceListContainer.setVisibility(visibility);
    }

    void onFaceListClosed() {
        facePanel.onReportState();
        stickerShutterButton.setVisibility(View.GONE);
        // The side button comes back only when it is neither locked nor disabled.
        if (!sideButtonLocked && sideButtonEnabled) {
            sideButton.setVisibility(View.VISIBLE);
        }
    }

    private void showMusicPanel() {
        // The music list is created once and reused, but its contents are refreshed on every
        // opening.
        if (musicListView == null) {
            musicListView = new MusicListView(getActivity());
            musicListView.setFragment(this);
            musicListView.setListener(this::onMusicSelected);
        }
        musicListView.refreshMusicList();
        showPanelView(this, musicListView, "MUSIC_LIST_VIEW");
        // INVISIBLE rather than GONE, so the bottom bar keeps its layout space while the music
        // panel is open.
        bottomBar.setVisibility(View.INVISIBLE);
    }

    private void showFilterList() {
        // Each tap toggles the filter list between shown and GONE.
        boolean show = !filterListView.isShown();
        filterListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Entry 0 stops the music; any other plays its file, round and round. */
    void onMusicSelected(MusicInfo music) {
        musicPlayer.stop(true);
        if (!"0".equals(music.id)) {
            musicPlayer.setSourceFile(new File(MusicUtils.getMusicPath(music.packageName)));
            musicPlayer.startDecoding();
        }
    }

    /** Closes whichever panel is open and brings the bottom bar back. */
    void closePanels() {
        // The face panel's close handler runs only when the face list is showing.
        if (faceListShowing) {
            facePanel.onClose();
        }
        shownPanel = null;
        bottomPanel.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        filterListView.setVisibility(View.GONE);
        filterStrengthBar.setVisibility(View.GONE);
        // closeExtraPanel runs only when the extra panel is visible.
        if (extraPanel.getVisibility() == View.VISIBLE) {
            closeExtraPanel();
        }
    }

    void closeExtraPanel() {
        extraPanel.setVisibility(View.GONE);
    }

    boolean isMenuOpen() {
        return shownPanel != null && bottomPanel.isShown();
    }

    boolean isSubMenuOpen() {
        return filterListView.isShown() || extraPanel.isShown();
    }

    void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setBottomBarVisible(boolean visible) {
        // Ignored while a panel is shown, so this path cannot bring back a bottom bar that a panel
        // has hidden.
        if (shownPanel == null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    static void scrollToFilter(CameraPreivewFragment fragment, int position) {
        fragment.filterListView.scrollToPosition(position);
    }

    // ---- stickers

    static void setNormalStickerMode(CameraPreivewFragment fragment, boolean normal) {
        fragment.normalStickerMode = normal;
    }

    /** The flag of a sticker on screen: true once a sticker other than "none" is applied. */
    static boolean resolveStickerFlag(CameraPreivewFragment fragment, boolean fallback) {
        FaceStickerInfo info = fragment.currentStickerInfo;
        // && binds tighter than ||, so a true fallback gives true with no sticker; otherwise a
        // sticker with id "5" gives true and one with id "0" or none gives false.
        return info != null && !"0".equals(info.id) || fallback;
    }

    @Override
    public void onStickerApplied(StickerConfig config, boolean needSuggest, int faceMode) {
        // Applied only for a non-null config with a non-zero sticker id, and the hint-hidden flag
        // follows as its opposite.
        stickerApplied = config != null && config.getStickerId() != 0;
        stickerHintHidden = !stickerApplied;
        // The hint is not shown over the promotion. Each new sticker restarts the timer, so the
        // hint hides 3000 ms after the latest one.
        if (stickerApplied && !promotionShowing) {
            stickerHintView.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideHintRunnable);
            handler.postDelayed(hideHintRunnable, 3000L);
        }
    }

    /** A time-limited sticker shows its end time in the tip. */
    void setTimeLimitSticker(FaceStickerInfo info) {
        stickerTipView.setText(info.limitEndTime);
        stickerTipView.setVisibility(View.VISIBLE);
    }

    void setBigEyesSeekBarShowHide(boolean show) {
        extraPanelEnabled = show;
    }

    void setSmallCameraIconVisibility(int visibility) {
        stickerShutterButton.setVisibility(visibility);
    }

    void updateFaceFilterLayout() {
        bottomPanel.requestLayout();
    }

    float getBottomHeight() {
        // location[1] is the top of the bottom panel in window coordinates, so a panel starting
        // 1500 px down returns 1500.0.
        int[] location = new int[2];
        bottomPanel.getLocationInWindow(location);
        return location[1];
    }

    boolean isViewDestroyed() {
        return viewDestroyed;
    }

    // ---- capture, timer and recording

    boolean isCaptureReady() {
        // Ready means resumed, with permissions, not recording and not counting down;
        // isCaptureEnabled also requires the self-timer to be idle.
        return isResumed() && !permissionMissing && !recording && !countingDown;
    }

    boolean isCaptureEnabled() {
        return isCaptureReady() && !selfTimer.isRunning();
    }

    /** A shot waits for the self-timer when one is set. */
    void startCapture(boolean fromVolumeKey) {
        // With a timer set, the shot is left to the self-timer and selfTimerRunning marks it as
        // pending; without one, the picture is taken at once.
        if (selfTimer.hasTimer()) {
            selfTimerRunning = true;
            selfTimer.start();
        } else {
            takePicture();
        }
    }

    void setCountingDown(boolean counting) {
        countingDown = counting;
    }

    void setControlsEnabled(boolean enabled) {
        // touchLocked is the reverse of enabled, and the timer, switch and side buttons follow
        // enabled directly.
        touchLocked = !enabled;
        timerButton.setEnabled(enabled);
        switchCameraButton.setEnabled(enabled);
        sideButton.setEnabled(enabled);
    }

    void takePicture() {
        // The timer and countdown flags are cleared before the shot, so isCaptureReady can turn
        // true again.
        selfTimerRunning = false;
        countingDown = false;
        reportEvent((byte) 2);
        cameraController.pause();
    }

    private void showTimerMode() {
        SelfTimerMode mode = selfTimer.getMode();
        // The period is in milliseconds, so a 3000 ms mode shows as 3; with no timer the off label
        // is used.
        timerButton.setText(selfTimer.hasTimer() ? getString(R.string.camera_timer, mode.getPeriod() / 1000) : getString(R.string.camera_timer_off));
    }

    /** Where the screen keeps what it shoots. */
    File newOutputFile(String extension) {
        // Files go to DCIM/Camera on external storage, and mkdirs creates the folder when it is
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Named from the current time in milliseconds, so 1000 with ".jpg" gives IMG_1000.jpg;
        // videos use the same IMG_ prefix.
        return new File(dir, "IMG_" + System.currentTimeMillis() + extension);
    }

    private final CaptureResultListener captureListener = new CaptureResultListener() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onResult(Bitmap bitmap) {
            File file = newOutputFile(".jpg");
            // try-with-resources closes the stream whether compress succeeds or throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 95; the save is then posted so onSaved runs on the main thread.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                mainHandler.post(() -> onSaved(file));
            } catch (IOException e) {
                // A failed write goes down the same path as a failed capture.
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // The throwable's own message is passed on, which may be null.
            onError(t, t.getMessage());
        }

        @Override
        public void onCancelled() {
        }
    };

    void startRecording() {
        // The encoder is built before any state changes, so a failure reports the error, leaves
        // recording false and keeps the UI as it was.
        recordFile = newOutputFile(".mp4");
        try {
            videoEncoder = new VideoEncoder(cameraController.getVideoSaveWidth(), cameraController.getVideoSaveHeight(), 4_000_000, recordFile);
        } catch (IOException | RuntimeException e) {
            onError(e, e.getMessage());
            return;
        }
        // From here the screen counts as recording: capture is disabled and the side button shows
        // its stop icon.
        recording = true;
        sideButton.setSelected(true);
        ((Button) sideButton).setText(R.string.iconfont_record_stop);
        cameraController.setVideoEncoder(videoEncoder);
        recordProgress.start();
        recordBar.setVisibility(View.VISIBLE);
        recordBar.start();
        shutterButton.invalidate();
        reportEvent((byte) 3);
    }

    void stopRecording() {
        // A second call returns at once; onPause, the side button and the time limit can each call
        // this.
        if (!recording) {
            return;
        }
        recording = false;
        recordProgress.pause();
        recordBar.setVisibility(View.INVISIBLE);
        sideButton.setSelected(false);
        ((Button) sideButton).setText(R.string.iconfont_record);
        // The encoder is detached from the controller before it is stopped.
        cameraController.setVideoEncoder(null);
        videoEncoder.stop();
        recordTimeText.setText("");
        onSaved(recordFile);
    }

    /** The recording reached its limit: it stops and is saved. */
    void onRecordTimeUp() {
        stopRecording();
    }

    void onSaved(File file) {
        // Returns when detached, because the save may be posted and run after the fragment has
        // left.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.camera_saved, file.getPath()), Toast.LENGTH_SHORT).show();
        if (cameraListener != null) {
            cameraListener.onSaved(file);
        }
        // The preview is restarted after every saved photo or video.
        cameraController.restartPreview();
    }

    /**
     * Positive button of the exit dialog.
     */
    static final class ExitClickListener implements DialogInterface.OnClickListener {
        final CameraPreivewFragment fragment;

        ExitClickListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Exits through the listener with false. With no listener set, the click does nothing.
            if (this.fragment.cameraListener != null) {
                this.fragment.cameraListener.onExit(false);
            }
        }
    }

    /**
     * Key listener of the permission-denied dialog.
     */
    static final class PermissionDialogKeyListener implements DialogInterface.OnKeyListener {
        final CameraPreivewFragment fragment;

        PermissionDialogKeyListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            boolean b = false;
            // The back key closes the dialog and forwards the event to the activity. Other keys
            // return false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                // The result of the activity's dispatch becomes the return value, so the back key
                // counts as handled only when the activity handled it.
                b = this.fragment.getActivity().dispatchKeyEvent(keyEvent);
            }
            return b;
        }
    }

    /**
     * Positive button of the permission-denied dialog.
     */
    static final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
        final CameraPreivewFragment fragment;

        PermissionSettingsClickListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Reports and opens the permission settings. A null dialog skips both the report and the
            // navigation.
            if (dialog != null) {
                PermissionEvent.reportByType((byte) 3, (byte) 9);
                PermissionUtils.openPermissionSettings(this.fragment.getActivity());
            }
        }
    }

    /**
     * Negative button of the permission-denied dialog.
     */
    static final class PermissionCancelClickListener implements DialogInterface.OnClickListener {
        final CameraPreivewFragment fragment;

        PermissionCancelClickListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Reports, then dismisses. With a null dialog nothing is reported or dismissed.
            if (dialog != null) {
                PermissionEvent.reportByType((byte) 3, (byte) 10);
                dialog.dismiss();
            }
        }
    }

    /**
     * Posted to mainHandler by onError with the throwable and message to pass on.
     */
    static final class ErrorNotifier implements Runnable {
        final Throwable error;
        final String message;
        final CameraPreivewFragment fragment;

        ErrorNotifier(CameraPreivewFragment fragment, Throwable th, String str) {
            this.fragment = fragment;
            this.error = th;
            this.message = str;
        }

        @Override
        public final void run() {
            // Passes the stored error and message to cameraListener. Does nothing when no listener is
            // set.
            if (this.fragment.cameraListener != null) {
                this.fragment.cameraListener.onError(this.error, this.message);
            }
        }
    }

    /**
     * Touch listener of the promotion dialog's text view.
     */
    static final class PromotionTouchListener implements View.OnTouchListener {
        final CameraPreivewFragment fragment;

        PromotionTouchListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch dismisses the volume-key promotion dialog and consumes the event.
            this.fragment.volumeKeyPromotionDialog.dismiss();
            return true;
        }
    }

    /**
     * Key listener of the volume-key promotion dialog.
     */
    static final class PromotionKeyListener implements DialogInterface.OnKeyListener {
        final CameraPreivewFragment fragment;

        PromotionKeyListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only volume down and up are handled. Other keys return false and pass on
            // normally.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
            // Volume keys are consumed either way. Only when capture is ready is show count 2 stored
            // and the volume shutter enabled.
            if (this.fragment.isCaptureReady()) {
                AppConfig.putInt("volume_key_shutter_promotion_show_count", 2);
                this.fragment.volumeKeyPromotionDialog.dismiss();
                CameraPreivewFragment.setVolumeKeyShutterEnabled(this.fragment, true);
            }
            return true;
        }
    }

    /**
     * Dismiss listener of the promotion dialog; it runs for every way the dialog closes, whether
     * by touch, volume key or timeout.
     */
    static final class PromotionDismissListener implements DialogInterface.OnDismissListener {
        final CameraPreivewFragment fragment;

        PromotionDismissListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Clears the showing flag and restores the sticker hint unless it is hidden. Cancels the
            // pending timeout so it cannot fire later.
            CameraPreivewFragment.setPromotionShowing(this.fragment, false);
            if (!this.fragment.stickerHintHidden) {
                this.fragment.stickerHintView.setVisibility(View.VISIBLE);
            }
            this.fragment.mainHandler.removeCallbacks(this.fragment.promotionTimeoutRunnable);
        }
    }

    /**
     * promotionTimeoutRunnable, posted on mainHandler 5000 ms after the promotion shows.
     */
    static final class PromotionTimeout implements Runnable {
        final CameraPreivewFragment fragment;

        PromotionTimeout(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // Timeout path: checks attachment and that the dialog still shows, since it may already be
            // closed.
            if (this.fragment.isAdded() && this.fragment.volumeKeyPromotionDialog != null && this.fragment.volumeKeyPromotionDialog.isShowing()) {
                this.fragment.volumeKeyPromotionDialog.dismiss();
            }
        }
    }

    /**
     * hideHintRunnable, posted on handler 3000 ms after a sticker is applied.
     */
    static final class HideHintTask implements Runnable {
        final CameraPreivewFragment fragment;

        HideHintTask(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // INVISIBLE keeps the layout space. Skipped when the layout is null or not shown.
            if (this.fragment.hintLayout != null && this.fragment.hintLayout.isShown()) {
                this.fragment.hintLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * hideFilterNameRunnable; its delay is set where it is posted.
     */
    static final class HideFilterNameTask implements Runnable {
        final CameraPreivewFragment fragment;

        HideFilterNameTask(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // Runs delayed, so it returns once the fragment is detached.
            if (!this.fragment.isAdded()) {
                return;
            }
            // The hide animation restarts every run. The view goes GONE only if it is currently shown.
            this.fragment.filterNameText.clearAnimation();
            this.fragment.filterNameText.startAnimation(this.fragment.filterNameHideAnimation);
            if (this.fragment.filterNameText.isShown()) {
                this.fragment.filterNameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click listener of the sticker tip text.
     */
    static final class StickerTipClickListener implements View.OnClickListener {
        final CameraPreivewFragment fragment;

        StickerTipClickListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            // Records the click, then reports event 71. The click has no other effect.
            ClickTracker.record();
            this.fragment.reportEvent((byte) 71);
        }
    }

    /**
     * Set on the bottom panel, so clicks on the panel itself stop there.
     */
    static final class BottomPanelClickListener implements View.OnClickListener {
        final CameraPreivewFragment fragment;

        BottomPanelClickListener(CameraPreivewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Clicks on this view do nothing here.
         */
        @Override
        public final void onClick(View v) {
        }
    }
}
