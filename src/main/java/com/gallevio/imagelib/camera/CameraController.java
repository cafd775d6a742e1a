/*
 * Routes camera preview settings to one of two back ends, chosen by bindView: a CameraGLView that
 * applies them itself, or a CameraGLSurfaceView drawn by a CameraGlRenderer. Both back ends share
 * the CameraManager singleton. Most setters forward to whichever of renderer or cameraView is
 * non-null, and do nothing when neither is bound, so bindView has to run first. Preview and save
 * sizes are kept in fields that the static updateSizes fills. On the GL path a tap becomes a
 * camera focus area, and focusTask is posted on previewHandler to reset focus five seconds after a
 * focus ends.
 */
package com.gallevio.imagelib.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.io.File;
import java.util.List;

import com.gallevio.imagelib.filter.CameraFilterGroup;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;
import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;

public final class CameraController {

    // ===========================================================
    // Fields
    // ===========================================================
    private final Context appContext;

    /**
     * Non-null only after bindView received a CameraGLSurfaceView; updateSizes reads its rotation
     * to decide whether sizes are swapped.
     */
    CameraGlRenderer renderer;

    private GLSurfaceView glSurfaceView;
    private CameraGLView cameraView;

    /**
     * Set in both branches of bindView; the zoom, cancelFocus and GL-path focusAt calls use it
     * without a null check, so they need bindView first.
     */
    CameraManager cameraManager;

    /**
     * Video save size on the GL path, written by updateSizes and returned by the getters only when
     * no cameraView is bound; 0 until then.
     */
    int saveWidth, saveHeight;

    int previewWidth;
    int previewHeight;

    private CameraVideoSizeListener videoSizeListener;
    private boolean faceStateDirty = false;

    /**
     * Written by setMirror on both paths, after the CameraGLView is told to ignore surface
     * changes.
     */
    boolean mirrored = false;
    private boolean frozen = false;
    private InteractionCallback interactionCallback = null;
    /**
     * Set only on the GL path by setPreviewHandler; focusAt's callbacks post and cancel focusTask
     * on it, so it must be set before a focus tap there.
     */
    Handler previewHandler;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CameraController(Context context) {
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0; without
        // it the constructor throws and no controller exists.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        if (!(info.reqGlEsVersion >= 0x20000)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        // Keeps the application context, so an activity passed in is not retained by the
        // controller.
        this.appContext = context.getApplicationContext();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public final void bindView(SurfaceView surfaceView) {
        // A CameraGLView takes only the manager: no renderer is made, so renderer-path calls below
        // fall through to cameraView.
        if (surfaceView instanceof CameraGLView) {
            cameraView = (CameraGLView) surfaceView;
            cameraManager = CameraManager.getInstance();
            return;
        }

        if (surfaceView instanceof CameraGLSurfaceView) {
            // The renderer gets a fresh filter group and this controller; updateSizes later reads
            // the renderer's rotation back through the controller.
            renderer = new CameraGlRenderer(new CameraFilterGroup(), this);

            glSurfaceView = (CameraGLSurfaceView) surfaceView;
            // GLES 2 context with 8 bits per RGBA channel, a 16-bit depth buffer and no stencil;
            // the surface format is set to RGBA_8888 to match.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

            glSurfaceView.setRenderer(renderer);
            // Frames are drawn only on requestRender, so nothing redraws unless someone calls
            // requestRender or the renderer asks for a redraw.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            cameraManager = CameraManager.getInstance();
            cameraManager.setPreviewEnabled(true);

            // focusTask is a field initializer, which runs before any method, so it is non-null
            // when handed to the listener here.
            videoSizeListener = new CameraVideoSizeListener(this, renderer, cameraManager, focusTask);
            cameraManager.setVideoSizeListener(videoSizeListener);
        }
    }

    /**
     * Does nothing on the CameraGLView path, since that view has no GL surface here.
     */
    public final void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public final void onResume() {
        // On the GL path the view resumes its GL thread first, then the renderer is asked for a
        // redraw; the other path only makes the view visible.
        if (glSurfaceView != null && renderer != null) {
            glSurfaceView.onResume();
            renderer.requestRedraw();
        } else if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    public final void onPause() {
        if (glSurfaceView != null && renderer != null) {
            // The release deletes GL objects, so it runs on the GL thread before that pauses.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.release();
                }
            });
            glSurfaceView.onPause();
        } else if (cameraView != null) {
            cameraView.hide();
        }
    }

    /**
     * Fits the frame into the view with width and height swapped, and returns true only when
     * layout params changed. For a 1280x720 frame in a 1080x1920 view the scale is min(1920/1280,
     * 1080/720) = 1.5, giving newW 1920 and newH 1080; the view becomes 1080 wide and 1920 high.
     */
    public final boolean updateViewSize(int frameWidth, int frameHeight, boolean isCameraRotated, int viewWidth, int viewHeight) {
        boolean sizeChanged = false;
        if (glSurfaceView != null) {
            CameraGLSurfaceView cameraGLSurfaceView = (CameraGLSurfaceView) glSurfaceView;
            // the frame is rotated relative to the view, so its width is fitted to the view height
            float scale = Math.min(viewHeight / (float) frameWidth, viewWidth / (float) frameHeight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraGLSurfaceView.getLayoutParams();
            int newW = (int) (frameWidth * scale);
            int newH = (int) (frameHeight * scale);

            // Compared crosswise because newW goes into the layout height and newH into the layout
            // width.
            if (newH != cameraGLSurfaceView.getWidth() || newW != cameraGLSurfaceView.getHeight()) {
                layoutParams.height = newW;
                layoutParams.width = newH;
                cameraGLSurfaceView.setLayoutParams(layoutParams);
                sizeChanged = true;
            }
        } else if (cameraView != null) {
            sizeChanged = cameraView.setVideoSize(frameWidth, frameHeight, true, viewWidth, viewHeight);
        }

        return sizeChanged;
    }

    public final void setMirror(boolean isMirror) {
        if (cameraView != null) {
            cameraView.ignoreSurfaceChange = isMirror;
        }

        this.mirrored = isMirror;
    }

    /**
     * videoSizeListener is created in the same bindView branch as renderer, so it is non-null
     * whenever renderer is.
     */
    public final void setReadyCallback(CaptureResultListener callback) {
        if (renderer != null) {
            renderer.setCallback(callback);
            videoSizeListener.setCaptureListener(callback);
        }

        if (cameraView != null) {
            cameraView.setReadyCallback(callback);
        }
    }

    /**
     * Stores the handler only on the GL path, where it also goes to the size listener and
     * renderer; the CameraGLView keeps its own copy.
     */
    public final void setPreviewHandler(Handler handler) {
        if (renderer != null) {
            previewHandler = handler;
            videoSizeListener.setHandler(handler);
            renderer.setHandler(handler);
        }

        if (cameraView != null) {
            cameraView.setCameraPreviewHandler(handler);
        }
    }

    public final void setFilter(IFilterInfo filterInfo, int percentage) {
        if (renderer != null) {
            renderer.setFilter(filterInfo, percentage);
        }

        if (cameraView != null) {
            cameraView.setFilter(filterInfo, percentage);
        }
    }

    public final void setAlpha(int alpha) {
        if (renderer != null) {
            renderer.setFilterMix(alpha);
        }

        if (cameraView != null) {
            cameraView.setAlphaProgress(alpha);
        }
    }

    /**
     * Only the CameraGLView path takes this value; with the renderer it is ignored.
     */
    public final void setFaceLevel(int level) {
        if (cameraView != null) {
            cameraView.setFilterIntensity(level);
        }
    }

    /**
     * On the renderer this toggles face shaping with the given time; the CameraGLView gets the
     * same pair as a filter toggle.
     */
    public final void setFilterEnabled(boolean enabled, int time) {
        if (renderer != null) {
            renderer.setFaceShaping(enabled, time);
        }

        if (cameraView != null) {
            cameraView.setFilterEnabled(enabled, time);
        }
    }

    public final void setSticker2dEnabled(boolean enabled) {
        if (renderer != null) {
            renderer.setFaceEffectEnabled(enabled);
        }

        if (cameraView != null) {
            cameraView.setDraw2dSticker(enabled);
        }
    }

    public final void setDarkCorner(boolean usingDarkCorner) {
        if (renderer != null) {
            renderer.setDarkCorner(usingDarkCorner);
        }

        if (cameraView != null) {
            cameraView.setDarkCorner(usingDarkCorner);
        }
    }

    public final void setFaceShaping(int enabled) {
        if (renderer != null) {
            renderer.setFaceBeauty(enabled);
        }

        if (cameraView != null) {
            cameraView.setFaceShaping(enabled);
        }
    }

    public final void setBigEyeScale(float scale) {
        if (renderer != null) {
            renderer.setBigEyeScale(scale);
        }

        if (cameraView != null) {
            cameraView.setBigEyeScale(scale);
        }
    }

    public final void setThinFaceScale(float scale) {
        if (renderer != null) {
            renderer.setThinFaceScale(scale);
        }

        if (cameraView != null) {
            cameraView.setThinFaceScale(scale);
        }
    }

    public final void setFaceLiquifyEffect(List<FaceLiquify> faceLiquifyList) {
        if (renderer != null) {
            renderer.setFaceLiquifyList(faceLiquifyList);
        }

        if (cameraView != null) {
            cameraView.setFaceLiquifyEffect(faceLiquifyList);
        }
    }

    /**
     * On the GL path the camera manager is paused before the renderer; the CameraGLView path only
     * schedules a frame update.
     */
    public final void pause() {
        if (renderer != null) {
            CameraManager cameraManager = this.cameraManager;
            if (cameraManager != null) {
                cameraManager.pause();
            }
            renderer.pause();
        }

        if (cameraView != null) {
            cameraView.scheduleFrameUpdate();
        }
    }

    @TargetApi(18)
    public final void setVideoEncoder(VideoEncoder videoEncoder) {
        if (renderer != null) {
            renderer.setWaterMark(videoEncoder);
        }

        if (cameraView != null) {
            cameraView.setVideoEncoder(videoEncoder);
        }
    }

    /**
     * Recording is started only on the GL path; with a CameraGLView this does nothing.
     */
    public final void startRecording(TextureMovieEncoder encoder, File outputFile) {
        if (renderer != null) {
            renderer.startRecording(encoder, outputFile);
        }
    }

    /**
     * On the GL path this returns what updateSizes stored, which is 0 before any size has been
     * reported.
     */
    public final int getVideoSaveWidth() {
        if (cameraView != null) {
            return cameraView.getVideoSaveWidth();
        }

        return saveWidth;
    }

    public final int getVideoSaveHeight() {
        if (cameraView != null) {
            return cameraView.getVideoSavedHeight();
        }

        return saveHeight;
    }

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * GL path: whether the renderer's shared state is decoding; CameraGLView path: whether its
     * camera is open; false if neither answers.
     */
    public final boolean isEffectEnabled() {
        if (renderer != null && renderer.getSharedState() != null) {
            return renderer.getSharedState().isDecoding();
        } else if (cameraView != null) {
            return cameraView.isCameraOpened();
        }

        return false;
    }

    public final IFilterInfo getCurrentFilterInfo() {
        if (renderer != null) {
            return renderer.getFilterInfo();
        } else if (cameraView != null) {
            return cameraView.getCurrentFilterInfo();
        }

        return null;
    }

    /**
     * faceStateDirty is set on both paths; the CameraGLView also gets focusEnabled turned on.
     */
    public final void markDirty() {
        if (cameraView != null) {
            cameraView.focusEnabled = true;
        }
        this.faceStateDirty = true;

    }

    public final void setStickerId(int id) {
        if (cameraView != null) {
            cameraView.setStickerId(id);
        }
    }

    /**
     * On the GL path this queues the renderer release, pauses the GL view, then resumes it and
     * asks for a redraw.
     */
    public final void restartPreview() {

        onPause();
        onResume();
    }

    public final boolean isBeautySupported() {
        return cameraManager != null && cameraManager.isBeautySupported();
    }

    public final boolean isFocusLocked() {
        return cameraManager != null && cameraManager.isFocusLocked();
    }

    public final boolean isPreviewing() {
        return cameraManager != null && cameraManager.isPreviewing();
    }

    public final boolean isFaceTracking() {
        return cameraManager != null && cameraManager.isFaceTracking();
    }

    public final boolean isZoomSupported() {
        return cameraManager != null && cameraManager.isZoomSupported();
    }

    /**
     * These three calls go straight to cameraManager, so they need bindView to have run.
     */
    public final int getZoom() {
        return cameraManager.getCurrentZoom();
    }

    public final int getMaxZoom() {
        return cameraManager.getMaxZoom();
    }

    public final void setZoom(int zoom) {
        cameraManager.setZoom(zoom);
    }

    /** Drops a tap's focus area: the camera goes back to focusing by itself. */
    public final void cancelFocus() {
        cameraManager.resetFocus();
    }

    public final void setCameraMode(int mode) {
        if (cameraManager != null) {
            cameraManager.setCameraMode(mode);
        }
    }

    /**
     * Without a manager this reports the front camera.
     */
    public final int getCameraFacing() {
        if (cameraManager != null) {
            return cameraManager.getCameraFacing();
        }

        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Without a manager this reports Surface.ROTATION_90.
     */
    public final int getCameraOrientation() {
        if (cameraManager != null) {
            return cameraManager.getCameraOrientation();
        }

        return Surface.ROTATION_90;
    }

    public final void setFlash(boolean isOpen) {
        if (cameraManager != null) {
            cameraManager.setFlash(isOpen);
        }
    }

    public final void switchCamera() {
        if (cameraManager != null) {
            cameraManager.switchCamera();
        }
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public final boolean isFrozen() {
        return frozen;
    }

    /**
     * Clears both the view's callback and the local one, whichever path is in use.
     */
    public final void clearInteractionCallback(InteractionCallback callback) {
        if (cameraView != null) {
            cameraView.setInteractionCallback(null);
        }

        this.interactionCallback = null;
    }

    /**
     * The CameraGLView's callback wins when that view is bound.
     */
    public final InteractionCallback getInteractionCallback() {
        return cameraView != null ? cameraView.getInteractionCallback() : interactionCallback;
    }

    /**
     * On the GL path the same tap gives two equal focus rects. onFocusStart cancels a pending
     * reset, and onFocusEnd posts focusTask 5000 ms later, so a chosen focus area holds for five
     * seconds after its last focus ends.
     */
    public final void focusAt(float x, float y) {
        if (cameraView != null) {
            cameraView.focusAt(x, y);
            return;
        }

        Rect r1 = computeFocusRect(x, y);
        Rect r2 = computeFocusRect(x, y);
        cameraManager.focus(r1, r2, new FocusCallback() {
            @Override
            public void onFocusStart() {
                previewHandler.removeCallbacks(focusTask);
            }

            @Override
            public void onFocusEnd() {
                previewHandler.postDelayed(focusTask, 5000L);
            }
        });
    }

    /**
     * Resets the manager's focus when run; created with the object, so it exists before bindView
     * passes it to the size listener.
     */
    Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            if (cameraManager != null) {
                cameraManager.resetFocus();
            }
        }
    };

    /**
     * Maps a view point into the -1000..1000 camera area space, with the view's vertical position
     * going into the rect's horizontal coordinate and x negated. In a 1080x1920 view, a tap at
     * (540, 480) gives top = 480/1920*2000-1000 = -500 and left = -(540/1080*2000-1000) = 0. After
     * clamping these become -550 and -50, giving Rect(-550, -50, -450, 50).
     */
    private Rect computeFocusRect(float x, float y) {
        final float FOCUSING_SIZE = 1000.f;
        final int FOCUSING_RADIUS = 50;

        int top = (int) (((y / glSurfaceView.getHeight()) * (FOCUSING_SIZE * 2)) - FOCUSING_SIZE);
        int left = (int) (0 - (((x / glSurfaceView.getWidth()) * (FOCUSING_SIZE * 2)) - FOCUSING_SIZE));
        // With face tracking on, the vertical coordinate is negated as well.
        if (isFaceTracking()) {
            top = (int) (0 - (((y / glSurfaceView.getHeight()) * (FOCUSING_SIZE * 2)) - FOCUSING_SIZE));
        }

        // Clamping turns each centre into the near edge of a 100-unit square that stays inside
        // ±1000.
        top = clampFocusArea(top, FOCUSING_RADIUS * 2);
        left = clampFocusArea(left, FOCUSING_RADIUS * 2);

        return new Rect(top, left, top + FOCUSING_RADIUS * 2, left + FOCUSING_RADIUS * 2);
    }

    /**
     * Normally returns the coordinate minus half the area, so 200 with size 100 gives 150. When
     * the centered area would pass 1000 it ends there instead, so 980 gives 900; past -1000, -1000
     * gives -950.
     */
    private static int clampFocusArea(int touchCoordinateInCameraReper, int areaSize) {
        if (Math.abs(touchCoordinateInCameraReper) + areaSize / 2 > 1000)
            return touchCoordinateInCameraReper > 0 ? 1000 - areaSize : -(1000 - areaSize / 2);
        return touchCoordinateInCameraReper - areaSize / 2;
    }

    // Stores preview and save sizes, swapping width and height unless the renderer is at 0 or 180 degrees.
    static void updateSizes(CameraController controller, int width, int height, int videoWidth, int videoHeight) {
        CameraGlRenderer renderer = controller.renderer;
        // A null renderer takes the swapping branch below, as does any rotation other than NORMAL
        // or ROTATION_180.
        if (renderer != null && (renderer.rotation == Rotation.NORMAL || controller.renderer.rotation == Rotation.ROTATION_180)) {
            controller.previewWidth = width;
            controller.previewHeight = height;
            controller.saveWidth = videoWidth;
            controller.saveHeight = videoHeight;
            return;
        }
        // For width 1280 and height 720 at ROTATION_90, the preview becomes 720 wide and 1280
        // high; the save size is swapped the same way.
        controller.previewWidth = height;
        controller.previewHeight = width;
        controller.saveWidth = videoHeight;
        controller.saveHeight = videoWidth;
    }
}
