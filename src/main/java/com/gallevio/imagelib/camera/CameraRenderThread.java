/*
 * Runs a dedicated GL thread that turns camera preview frames into a filtered, face-decorated
 * image on screen and, when an encoder is attached, into video frames. Camera callbacks in
 * onPreviewFrame queue a conversion task and request a render. drawFrame then drains that queue on
 * the render thread, uploads the YUV frame as an RGBA texture, and runs the active GPUImage filter
 * into an offscreen framebuffer sized to the output. It overlays the face layer and draws that
 * framebuffer's texture to the preview surface and, if recording, to the encoder surface. Surface
 * callbacks must arrive in order: onSurfaceCreated makes the EGL window current, onSurfaceChanged
 * sizes the output, starts the camera and builds the framebuffer, and onSurfaceDestroyed tears
 * them down, while the static helpers let the rest of the package change filter and sticker
 * settings.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.gallevio.baselib.common.AppContext;
import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.callback.FilterCallback;
import com.gallevio.imagelib.camera.CameraFeatureChecker;
import com.gallevio.imagelib.filter.CameraFilterGroup;
import com.gallevio.imagelib.filter.CameraFilterManager;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import facetracker.FaceTracker;

import comroidapp.baselib.util.DebugLog;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChameleonEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEffectFaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFacePointsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFaceRectFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.YuvDecoder;
import jp.co.cyberagent.android.gpuimage.GPUImageThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;
import jp.co.cyberagent.android.gpuimage.gles.EglCore;
import jp.co.cyberagent.android.gpuimage.gles.FullFrameRect;
import jp.co.cyberagent.android.gpuimage.gles.GlUtil;
import jp.co.cyberagent.android.gpuimage.gles.Texture2dProgram;
import jp.co.cyberagent.android.gpuimage.gles.WindowSurface;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Owns every GL object it creates; the EGL core is made in run, so any method here that calls
 * GLES20 has to execute on this thread, normally through the render handler's looper.
 */
final class CameraRenderThread extends Thread implements Camera.PreviewCallback
{
    /**
     * Full-screen quad in clip space as four x,y corners: bottom-left, bottom-right, top-left,
     * top-right. adjustImageScaling either hands this array itself to the vertex buffer or builds
     * a scaled copy; it never writes into it.
     */
    static final float[] VERTEX_QUAD = new float[]{
            -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Held weakly so the thread does not keep the view alive; later uses re-read it and mostly
     * check for null, but the constructor requires it to be non-null.
     */
    final WeakReference<CameraGLView> viewRef;
    private boolean initialized = false;
    /**
     * readyLock guards threadReady, which run sets once the handler and EGL core exist and clears
     * after the looper exits; waitUntilReady blocks on it.
     */
    private final Object readyLock = new Object();
    private boolean threadReady;
    RenderHandler renderHandler;
    EglCore eglCore;
    private WindowSurface previewSurface;
    private WindowSurface recordSurface;
    private MediaAudioPlayer musicPlayer;
    CameraFilterManager filterManager;
    Handler handler;
    private CaptureResultListener frameListener;
    private int surfaceWidth;
    int previewWidth;
    private int surfaceHeight;
    int previewHeight;
    int outputWidth;
    int outputHeight;
    private FullFrameRect screenRect;
    IntBuffer pixelBuffer;
    /**
     * Texture holding the RGBA-converted camera frame that the filter samples; -1 means none yet,
     * and the old id is passed to OpenGlUtils.loadTexture on every upload.
     */
    int filterTextureId = -1;
    /**
     * Colour texture attached to the offscreen framebuffer: the filter renders into it and
     * screenRect draws it to the preview and record surfaces. It is 0 before the first allocation
     * and -1 after releaseFramebuffer.
     */
    private int cameraTextureId;
    private int framebufferId;
    private int renderbufferId;
    /**
     * Identity matrix passed to every screenRect draw; set in the constructor and not changed
     * afterwards.
     */
    private final float[] texMatrix = new float[16];
    SurfaceTexture cameraTexture;
    private int filterType = 0;
    private boolean filterLoaded = false;
    /**
     * Tells setFilter whether it still has to set the viewport; onSurfaceChanged clears it when it
     * leaves filter setup to a queued message.
     */
    private boolean viewportSet = false;
    private boolean screenRectDirty = false;
    private boolean previewing = false;
    private IFilterInfo filterInfo;
    private Context context;
    FaceDetectListener faceCallback;
    boolean cameraChanged = false;
    boolean scaleToFit = false;
    Rotation rotation = Rotation.ROTATION_270;
    GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_INSIDE;
    /**
     * Touch position in preview pixels written by setTouchOffset; -1 means no touch since the last
     * rotation change.
     */
    private int offsetX = -1;
    private int offsetY = -1;
    private int offsetLimit = 50;
    int filterMode;
    boolean flipHorizontal;
    boolean flipVertical;
    private boolean flipped;
    FloatBuffer vertexBuffer;
    FloatBuffer textureBuffer;
    Matrix previewMatrix = new Matrix();
    /**
     * Work handed from the camera thread to the render thread. Both sides lock the queue itself,
     * and onPreviewFrame drops frames while a task is still waiting, so it holds at most one frame
     * upload at a time.
     */
    private final Queue<Runnable> pendingTasks;
    private int defaultWidth = 640;
    private int defaultHeight = 480;
    /**
     * pendingCapture asks the next preview draw to read back pixels; captureAllowed, while set,
     * stops onPreviewFrame from requesting renders.
     */
    private boolean pendingCapture = false;
    private boolean captureAllowed = false;
    private boolean surfaceUsable = true;
    int lastFaceId = -1;
    private FaceDetectionThread cameraSession;
    CameraFilterGroup activeFilter;
    boolean faceLevelChanged;
    boolean faceLevelEnabled;
    int faceLevel;
    float[][] facePoints = new float[4][150];
    float[][] eyeCenters = new float[4][4];
    float[][] faceMatrices = new float[4][4];
    float[] rectValues = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
    volatile boolean faceDetected = false;
    int displayState;
    boolean faceDetectionEnabled = true;
    boolean trackingEnabled = false;
    boolean mirrored;
    int deviceOrientation = -1;
    OrientationEventListener orientationListener = null;
    /**
     * Copy of the latest preview frame, sized preview width × height × 2 in onSurfaceChanged;
     * onPreviewFrame fills it under its own lock.
     */
    byte[] pixelData = null;
    private volatile boolean pixelDataFresh;
    private FaceTracker faceTracker;
    private int[] zeroSize = {0, 0};
    int[] sizeArray;
    private boolean recording;
    FaceLayer faceLayer;
    boolean faceLayerEnabled = true;
    volatile int frameCounter = 0;
    int filterGroupIndex = 0;
    protected int oesTextureId = -1;
    boolean busy = false;
    GPUImageFilter cachedFilter = null;
    int videoWidth;
    int videoHeight;
    private VideoEncoder videoEncoder;
    FullFrameRect previewRect;

    /**
     * Copies the view's context, ready callback, preview handler and face listener once, so the
     * view must be alive here. Later changes on the view are not seen, except frameListener, which
     * drawFrame and onSurfaceCreated re-fetch when it is null.
     */
    public CameraRenderThread(CameraGLView view) {
        sizeArray = zeroSize;
        // Starts true and nothing here clears it, so video frames are drawn whenever an encoder is
        // set.
        recording = true;
        viewRef = new WeakReference(view);
        CameraGLView v = viewRef.get();
        context = v.context;
        frameListener = v.readyCallback;
        handler = v.previewHandler;
        faceCallback = v.faceDetectListener;

        android.opengl.Matrix.setIdentityM(texMatrix, 0);

        // Direct buffers in native byte order, 4 bytes per float, because GL reads them outside
        // the Java heap. Each is rewound to 0 after filling so drawing starts at the first vertex;
        // adjustImageScaling rewrites both later.
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_QUAD.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(VERTEX_QUAD).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        pendingTasks = new LinkedList();
        activeFilter = new CameraFilterGroup();
    }

    /**
     * Both flags are ignored: preview is switched off, which stops face detection if preview had
     * been on.
     */
    static void stopPreviewing(CameraRenderThread thread, boolean play, boolean resetPosition) {
        thread.setPreviewing(false, false);
    }

    /**
     * Forwards only the play flag; the reset argument of this helper is not passed on, and false
     * is used instead.
     */
    static void updateMusicPlayback(CameraRenderThread thread, boolean play, boolean resetPosition) {
        thread.updateMusicPlayback(play, false);
    }

    public final int getSurfaceWidth() {
        return surfaceWidth;
    }

    public final int getSurfaceHeight() {
        return surfaceHeight;
    }

    public final MediaAudioPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * The looper is prepared before RenderHandler is built so the handler binds to this thread,
     * and the EGL core is created here because a GL context belongs to one thread. Waiters are
     * released only after both exist; Looper.loop blocks until releaseRenderer quits it, then
     * threadReady is cleared.
     */
    @Override
    public final void run() {
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        eglCore = new EglCore(null, 1);
        synchronized (readyLock) {
            threadReady = true;
            readyLock.notify();
        }
        Looper.loop();
        synchronized (readyLock) {
            threadReady = false;
        }
    }

    /**
     * Blocks the caller until run has created the handler and EGL core. Call it after start and
     * before getRenderHandler, which returns null until then. Interrupts are caught and the wait
     * simply continues.
     */
    public final void waitUntilReady() {
        synchronized (readyLock) {
            while (!threadReady) {
                try {
                    readyLock.wait();
                }catch (InterruptedException e){

                }
            }
        }
    }

    public final RenderHandler getRenderHandler() {
        return renderHandler;
    }

    /**
     * Acts only when the active filter is a group; each big-eye filter in the group gets the
     * scale, and filterManager is given the same value. setThinFaceScale and setFaceLiquifyList
     * below follow the same pattern for their filter types.
     */
    public final void setBigEyeScale(float f) {
        if (activeFilter == null) {
            return;
        }
        else if (!(activeFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
            if (filter instanceof GPUImageBigEyeFilter) {
                if (filterManager != null) {
                    filterManager.setBigEyeScale(f);
                }
                ((GPUImageBigEyeFilter) filter).setScale(f);
            }
        }
    }

    public final void setThinFaceScale(float f) {
        if (activeFilter == null) {
            return;
        }
        else if (!(activeFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
            if (filter instanceof GPUImageThinFaceFilter) {
                // True for orientation buckets 0 and 2 from the listener in startFaceDetection,
                // that is angles near 0 and near 180 degrees.
                boolean flag = deviceOrientation == 0 || deviceOrientation == 2;
                if (filterManager != null) {
                    filterManager.setThinFaceScale(f);
                }
                ((GPUImageThinFaceFilter) filter).setScale(flag, f);
            }
        }
    }

    public final void setFaceLiquifyList(List<FaceLiquify> list) {
        if (activeFilter == null) {
            return;
        }
        else if (!(activeFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
            if (filter instanceof GPUImageEffectFaceFilter) {
                if (filterManager != null) {
                    filterManager.setFaceLiquifyList(list);
                }
                ((GPUImageEffectFaceFilter) filter).setFaceLiquifyList(list);
            }
        }
    }

    /**
     * Reads a ChameleonFilterMode stored under its class's simple name and forwards four eye
     * offsets to the filter manager's callback: event 1 carries absolute offsets and event 2
     * carries differences. Nothing is sent unless the active filter group contains a chameleon-eye
     * filter, and only the first such filter triggers the event.
     */
    public final void applyFilterCommand(Bundle arg) {
        if (arg != null) {
            ChameleonFilterMode mode = (ChameleonFilterMode) arg.get(ChameleonFilterMode.class.getSimpleName());
            if (mode != null) {
                if (activeFilter == null || arg == null) {
                    return;
                }
                else if (!(activeFilter instanceof GPUImageFilterGroup)) {
                    return;
                }
                List<GPUImageFilter> filterList = ((GPUImageFilterGroup) activeFilter).getFilters();

                switch (mode) {
                    case CHAMELEON_FILTER_SET_OFFSET:
                        if (arg != null) {
                            for (GPUImageFilter filter : filterList) {
                                if (filter instanceof GPUImageChameleonEyeFilter) {
                                    // Missing keys default to -1 here, while the difference case
                                    // below defaults them to 0.
                                    Float[] vec = new Float[] { arg.getFloat("animal_vision_chameleon_left_x", -1F), arg.getFloat("animal_vision_chameleon_left_y", -1F), arg.getFloat("animal_vision_chameleon_right_x", -1F), arg.getFloat("animal_vision_chameleon_right_y", -1F)};
                                    if (filterManager != null && filterManager.getCallback() != null) {
                                        filterManager.getCallback().onEvent(1, vec);
                                    }
                                    return;
                                }
                            }
                        }
                        break;
                    case CHAMELEON_FILTER_SET_OFFSET_DIFF:
                        if (arg != null) {
                            for (GPUImageFilter filter : filterList) {
                                if (filter instanceof GPUImageChameleonEyeFilter) {
                                    Float[] vec = new Float[] { arg.getFloat("animal_vision_chameleon_left_x",0F), arg.getFloat("animal_vision_chameleon_left_y", 0F), arg.getFloat("animal_vision_chameleon_right_x", 0F), arg.getFloat("animal_vision_chameleon_right_y", 0F)};
                                    if (filterManager != null && filterManager.getCallback() != null) {
                                        filterManager.getCallback().onEvent(2, vec);
                                    }
                                    return;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Pushes the face layer's points to every face-points filter in the group; drawFrame calls
     * this and setFaceRectPoints only when filterManager reports face points as visible.
     */
    private void setFacePoints(float[] farr) {
        if (activeFilter == null) {
            return;
        }
        else if (!(activeFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
            if (filter instanceof GPUImageFacePointsFilter) {
                ((GPUImageFacePointsFilter) filter).setFacePoints(farr);
            }
        }
    }

    private void setFaceRectPoints(float[] farr) {
        if (activeFilter == null) {
            return;
        }
        else if (!(activeFilter instanceof GPUImageFilterGroup)) {
            return;
        }

        for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
            if (filter instanceof GPUImageFaceRectFilter) {
                ((GPUImageFaceRectFilter) filter).setFacePoints(farr);
            }
        }
    }

    /**
     * Creates the player on first use, so musicPlayer stays non-null from here until
     * onSurfaceDestroyed. Playing with a preview surface starts decoding only from state 2;
     * otherwise a player in state 1 is stopped, rewinding when resetPosition is true. In any other
     * state the call does nothing.
     */
    void updateMusicPlayback(boolean flag, boolean resetPosition) {
        if (musicPlayer == null) {
            musicPlayer = new MediaAudioPlayer();
        }
        if (flag && this.previewSurface != null) {
            if (musicPlayer.getState() == 2) {
                musicPlayer.startDecoding();
                return;
            }
        } else if (musicPlayer.getState() == 1) {
            musicPlayer.stop(resetPosition);
            return;
        }
    }

    /**
     * Rebuilds the active filter from filterInfo. The manager is created and configured once, then
     * refreshed with rotation, flips, type and info; the previous filter is destroyed before the
     * new one is created, initialised and sized to the output. Because init and glUseProgram need
     * the EGL context, this must run on the render thread. A null filterInfo leaves everything
     * unchanged.
     */
    final void setFilter(IFilterInfo filterInfo, int flipMode, boolean arg) {
        if (filterInfo == null) {
            return;
        }
        if (!filterLoaded) {
            filterLoaded = true;
        }
        // 640×480 is used only when the view is gone; otherwise the view's video size is handed to
        // the new filter.
        int videoWidth = 640;
        int videoHeight = 480;
        filterMode = flipMode;
        this.filterInfo = filterInfo;
        filterType = filterInfo.getType();
        flipped = arg;
        CameraGLView view = viewRef.get();
        if (view != null) {
            videoWidth = view.videoWidth;
            videoHeight = view.videoHeight;
        }

        if (filterManager == null) {
            filterManager = new CameraFilterManager(context);
            filterManager.setFilterType(filterType);
            filterManager.setFilterInfo(filterInfo);
            filterManager.setLivePreview(true);
            filterManager.setHighResolution(false);
            filterManager.setFaceDetectionEnabled(true);
            filterManager.setFaceShapingEnabled(true);
            filterManager.setCallback(new FilterCallback());
        }
        filterManager.setRotation(this.rotation.asInt(), this.flipHorizontal, this.flipVertical);
        filterManager.setFilterType(filterType);
        filterManager.setFilterInfo(filterInfo);
        filterManager.setNeedsReload(false);
        if (activeFilter != null) {
            activeFilter.destroy();
        }
        if (filterInfo instanceof CloudFilterInfo) {
            activeFilter = filterManager.createFilter((CloudFilterInfo) filterInfo, videoWidth, videoHeight, filterManager.getFilterOptions(), false);
        } else {
            activeFilter = filterManager.createFilter(filterManager.getCurrentFilterItem(), videoWidth, videoHeight, filterManager.getFilterOptions(), false);
        }
        // Flip mode 0 keeps the manager's stored dark-corner setting, 1 forces it on and any other
        // value forces it off; setDarkCorner passes 1 or 2.
        if (flipMode == 0) {
            activeFilter.setDarkCorner(filterManager.isDarkCornerEnabled());
        } else {
            activeFilter.setDarkCorner(flipMode == 1);
        }
        activeFilter.ifNeedInit();
        if (!viewportSet) { // the viewport is set here only the first time
            viewportSet = true;
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        GLES20.glUseProgram(activeFilter.getProgram());
        activeFilter.onOutputSizeChanged(outputWidth, outputHeight);
    }

    /**
     * Wraps the holder in an EGL window surface and makes it current, which every later GL call
     * depends on. On failure surfaceUsable is cleared so onSurfaceChanged skips all setup, and the
     * ready callback's onFailure receives the exception.
     */
    protected final void onSurfaceCreated(SurfaceHolder holder) {
        // A new surface shows the live preview again after a capture froze it.
        captureAllowed = false;
        try {
            previewSurface = new WindowSurface(eglCore, holder, false);
            previewSurface.makeCurrent();
            CameraManager.getInstance().setRendererName(GLES20.glGetString(GLES20.GL_RENDERER));
            GlUtil.checkGlError("cameraSurfaceCreated");
        } catch (Exception e) {
            surfaceUsable = false;
            if (this.frameListener == null) {
                this.frameListener = this.viewRef.get().readyCallback;
            }
            if (this.frameListener != null) {
                this.frameListener.onFailure(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds the render pipeline for a new surface size; zero sizes or a failed onSurfaceCreated
     * skip it entirely. Order matters: the external texture and SurfaceTexture must exist before
     * the camera preview starts, and the output size must be known before the filter is sized and
     * the offscreen framebuffer is allocated. The old framebuffer is released before a new one is
     * made.
     */
    protected final void onSurfaceChanged(int width, int height) {
        if (width != 0 && height != 0 && surfaceUsable) {
            GlUtil.checkGlError("cameraSurfaceChanged a");
            if (cameraTexture != null) {
                CameraManager.getInstance().stopPreview();
                cameraTexture.release();
                cameraTexture = null;
            }
            if (previewRect != null) {
                previewRect.release(true);
                previewRect = null;
            }
            if (oesTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
                oesTextureId = -1;
            }
            // The external-texture program creates the texture the camera writes into;
            // cameraTexture wraps it and is what startPreview receives.
            previewRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            oesTextureId = previewRect.createTextureObject();
            cameraTexture = new SurfaceTexture(oesTextureId);
            GLES20.glClearColor(0.153F, 0.153F, 0.153F, 1.0F);
            GLES20.glDisable(2929);
            CameraGLView view = viewRef.get();
            if (view != null) {
                CameraManager cameraManager = view.cameraController;
                if (cameraManager != null) {
                    cameraManager.setSelectionMode(FilterSelection.selType == 1);
                    CameraGLView currentView = viewRef.get();
                    this.surfaceWidth = width;
                    this.surfaceHeight = height;
                    if (currentView != null) {
                        // Only facing value 1 adapts the output to the preview's aspect ratio;
                        // every other case renders at the surface size.
                        if (currentView.cameraController.getCameraFacing() == 1) {
                            Camera.Size size = currentView.cameraController.findPreviewSize(
                                    currentView.cameraController.getPreviewWidth(),
                                    currentView.cameraController.getPreviewHeight());
                            if (size != null) {
                                int sizeWidth = size.width;
                                int sizeHeight = size.height;
                                float ratio = (float) sizeWidth / (float) sizeHeight;
                                // Example with a 640×480 preview on a 1080×1920 surface: the ratio
                                // 1.333 is not 16:9, and 1920/1080 = 1.778 is larger, so width
                                // becomes 480×1920/640 = 1440 and the output is 1440×1920.
                                if (ratio != 1.7777778F) {
                                    // fit the output to the preview aspect ratio
                                    if ((float) height / (float) width > ratio) {
                                        width = sizeHeight * height / sizeWidth;
                                    } else {
                                        height = sizeWidth * width / sizeHeight;
                                    }
                                    this.outputHeight = height;
                                    this.outputWidth = width;
                                } else {
                                    // For a 16:9 preview on a 1080×2340 surface, 2340/1080 = 2.167
                                    // exceeds 1.778, so height stays 2340 and width is
                                    // round(2340×9/16) = 1316. A relatively wider surface keeps
                                    // its width and takes height = width×16/9 instead.
                                    if ((float) height / (float) width > 1.7777778F) {
                                        this.outputHeight = height;
                                        this.outputWidth = (int) Math.round((double) this.outputHeight*9/16);
                                    } else {
                                        this.outputWidth = width;
                                        this.outputHeight = (int) Math.round((double) this.outputWidth * 16 / 9);
                                    }
                                }
                            } else {
                                this.outputWidth = width;
                                this.outputHeight = height;
                            }
                        } else {
                            this.outputWidth = width;
                            this.outputHeight = height;
                        }
                    } else {
                        this.outputWidth = width;
                        this.outputHeight = height;
                    }

                    // Starts the camera on cameraTexture with this thread as the preview callback,
                    // so onPreviewFrame calls begin after this point.
                    cameraManager.startPreview(cameraTexture,
                            view.cameraController.getPreviewWidth(),
                            view.cameraController.getPreviewHeight(),
                            this);
                    cameraManager.setOutputSize(this.outputWidth, this.outputHeight);
                    try {
                        // Two bytes per preview pixel. If the allocation fails, pixelData is left
                        // as it was, and onPreviewFrame skips the copy while it is null.
                        pixelData = new byte[(CameraManager.getInstance().getPreviewWidth()
                                * CameraManager.getInstance().getPreviewHeight()) * 2];
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                // Turns preview on; face detection also starts when a sticker is selected or the
                // view has focus enabled.
                setPreviewing(true, view.stickerId != 0);
            }
            // If a message with code 6 is already queued, the filter is not prepared here and
            // viewportSet is cleared so the next setFilter call sets the viewport. Otherwise the
            // current filter is initialised and sized to the output now.
            if (!renderHandler.hasMessages(6)) {
                viewportSet = true;
                width = outputWidth;
                height = outputHeight;
                activeFilter.ifNeedInit();
                GLES20.glViewport(0, 0, width, height);
                GLES20.glUseProgram(activeFilter.getProgram());
                activeFilter.onOutputSizeChanged(width, height);
            } else {
                viewportSet = false;
            }

            width = outputWidth;
            height = outputHeight;
            releaseFramebuffer();

            // offscreen framebuffer the filter renders into
            int[] buffer = new int[1];
            // The texture is allocated at the output size with no initial pixels, so the filter
            // renders at outputWidth × outputHeight regardless of the surface size.
            GLES20.glGenTextures(1, buffer, 0);
            GlUtil.checkGlError("glGenTextures");
            this.cameraTextureId = buffer[0];
            GLES20.glBindTexture(3553, this.cameraTextureId);
            GlUtil.checkGlError("glBindTexture " + this.cameraTextureId);
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
            GLES20.glTexParameterf(3553, 10241, 9728.0F);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GlUtil.checkGlError("glTexParameter");
            GLES20.glGenFramebuffers(1, buffer, 0);
            GlUtil.checkGlError("glGenFramebuffers");
            this.framebufferId = buffer[0];
            GLES20.glBindFramebuffer(36160, this.framebufferId);
            GlUtil.checkGlError("glBindFramebuffer " + this.framebufferId);
            // A renderbuffer id is generated and kept so releaseFramebuffer can delete it along
            // with the texture and framebuffer.
            GLES20.glGenRenderbuffers(1, buffer, 0);
            GlUtil.checkGlError("glGenRenderbuffers");
            this.renderbufferId = buffer[0];
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.cameraTextureId, 0);
            GlUtil.checkGlError("glFramebufferTexture2D");
            // An incomplete framebuffer is reported with its size and status, then throws a
            // RuntimeException that propagates to the caller of onSurfaceChanged.
            int status = GLES20.glCheckFramebufferStatus(36160);
            if (status != 36053) {
                ImageLibrary.getInstance().reportFramebufferError(width, height, status);
                throw new RuntimeException("Framebuffer not complete, status=" + status + ", width = " + width + ", height = " + height);
            } else {
                GLES20.glBindFramebuffer(36160, 0);
                GlUtil.checkGlError("prepareFramebuffer done");
                // The face layer is recreated on every size change and given both the output and
                // the surface size; drawFrame later has it draw into the output-sized framebuffer.
                recreateScreenRect();
                this.faceLayer = new FaceLayer();
                this.faceLayer.surfaceChanged(outputWidth, outputHeight, surfaceWidth, surfaceHeight);
            }
        }
    }

    /**
     * Runs the landmark tracker on the newest copy of a preview frame and hands its faces to the
     * detection session through facePoints, eyeCenters, faceMatrices, frameCounter and
     * faceDetected. False when no frame came since the last call.
     */
    final boolean trackFaces() {
        byte[] frame = pixelData;
        if (frame == null || !pixelDataFresh) {
            return false;
        }
        synchronized (frame) {
            pixelDataFresh = false;
            int width = CameraManager.getInstance().getPreviewWidth();
            int height = CameraManager.getInstance().getPreviewHeight();
            if (faceTracker == null || sizeArray[0] != width || sizeArray[1] != height) {
                faceTracker = new FaceTracker(width, height);
                sizeArray = new int[]{width, height};
            }
            synchronized (facePoints) {
                frameCounter = faceTracker.track(frame, facePoints, eyeCenters, faceMatrices);
                faceDetected = true;
            }
        }
        return true;
    }

    /**
     * Posts message 4103 if a preview handler is set; onSurfaceDestroyed clears that handler, so
     * this does nothing afterwards.
     */
    protected final void notifyPreviewHandler() {
        if (handler != null) {
            handler.sendEmptyMessage(4103);
        }
    }

    /**
     * Releases what onSurfaceChanged and onSurfaceCreated built. The context is detached before
     * the window surface is released. The camera preview stops synchronously while the camera
     * itself is released on CameraExecutor. previewWidth is reset to 0 so the first frame after a
     * new surface recomputes scaling. Face detection stops, and the preview handler, music player
     * and face layer are dropped and only recreated by later calls.
     */
    protected final void onSurfaceDestroyed() {
        videoEncoder = null;
        stopFaceDetection();
        CameraManager.getInstance().stopPreview();
        CameraExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                CameraManager.getInstance().releaseCamera();
            }
        });
        frameCounter = 0;
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
        releaseFramebuffer();
        try {
            if (screenRect != null) {
                screenRect.release(true);
                screenRect = null;
            }
        } catch (Exception e) {
        }
        if (filterTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{filterTextureId}, 0);
            filterTextureId = -1;
        }
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        if (recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
        }
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
        previewWidth = 0;
        previewHeight = 0;
        if (faceLayer != null) {
            faceLayer.surfaceDestroyed();
            faceLayer = null;
        }
        if (eglCore != null) {
            eglCore.makeNothingCurrent();
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (musicPlayer != null) {
            musicPlayer.stop(true);
            musicPlayer.quit();
            musicPlayer = null;
        }
        if (orientationListener != null) {
            try {
                orientationListener.disable();
            } catch (Exception e) {
                DebugLog.error("[cameraSurfaceDestroyed]", e);
            }
        }
    }

    /**
     * Locks both this object and the FaceDetectionThread class; startFaceDetection takes the same
     * class lock, so a session cannot be created and stopped at once. displayState returns to 0
     * even when no session existed.
     */
    final synchronized void stopFaceDetection() {
        synchronized (FaceDetectionThread.class) {
            if (cameraSession != null) {
                cameraSession.stopDetection();
                cameraSession = null;
            }
            if (orientationListener != null) {
                try {
                    orientationListener.disable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        displayState = 0;
    }

    /**
     * Reads the whole surface from whichever framebuffer is bound. In drawFrame that is the
     * window's, after the preview draw and before swapBuffers, because the back buffer's contents
     * are undefined after a swap. The resulting bitmap goes to frameListener.onResult.
     */
    private void captureFrame() {
        int pixels[] = new int[surfaceWidth * surfaceHeight];
        IntBuffer buffer = IntBuffer.allocate(surfaceWidth * surfaceHeight);
        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int pixelBuffer[] = buffer.array();
        // GL rows start at the bottom, so flip vertically
        for (int y = 0; y < surfaceHeight; y++) {
            for (int x = 0; x < surfaceWidth; x++) {
                pixels[(surfaceHeight - y - 1) * surfaceWidth + x] = pixelBuffer[y * surfaceWidth + x];
            }
        }
        buffer.clear();
        Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
        if (frameListener != null) {
            frameListener.onResult(bitmap);
        }
    }

    /**
     * Renders one frame in this order: queued uploads, per-face shaping parameters, the filter
     * pass into the offscreen framebuffer, the face layer on top, then the framebuffer texture to
     * the preview and, if recording, to the encoder. Nothing reaches the preview while previewing
     * is off or there is no preview surface. Exceptions are printed and swallowed, and an
     * OutOfMemoryError also cancels any pending capture and reports the failure.
     */
    public final void drawFrame() {
        try {
            if (screenRectDirty) {
                recreateScreenRect();
                screenRectDirty = false;
            }

            if (frameListener == null) {
                frameListener = viewRef.get().readyCallback;
            }
            if (previewing && previewSurface != null) {
                if (frameListener != null) {
                    frameListener.onCancelled();
                }
                previewSurface.makeCurrent();
                GLES20.glBindFramebuffer(36160, framebufferId);
                GlUtil.checkGlError("glBindFramebuffer");

                prepareGlState();
                // Pending tasks run after the framebuffer is bound and cleared, so the frame they
                // upload into filterTextureId is what the filter samples below.
                runPendingTasks(pendingTasks);
                GLES20.glUseProgram(activeFilter.getProgram());
                if (faceLayer != null && filterManager != null) {
                    // Level 0 skips all per-face updates, so the shaping filters keep whatever
                    // values they last received.
                    if (filterManager.getFaceShapingLevel() != 0) {
                        FaceLayer.FaceShapingControlPoints[] multipleFaceShapingControlPoints = faceLayer.getMultipleFaceShapingControlPoints(
                                CameraManager.getInstance().getCameraFacing(), mirrored);
                        int nextIndex;
                        // j is the face index. Each filter keeps per-face slots, and
                        // setFaceCount(j + 1) raises the count as faces are walked.
                        for (int j=0; j<multipleFaceShapingControlPoints.length; j=nextIndex) {
                            FaceLayer.FaceShapingControlPoints shapingControlPoints = multipleFaceShapingControlPoints[j];
                            float leftX;
                            // normalize the head rectangle to the surface size
                            if (mirrored) {
                                if (rotation == Rotation.ROTATION_270) {
                                    leftX = shapingControlPoints.headRectF.left;
                                    shapingControlPoints.headRectF.left = shapingControlPoints.headRectF.top / (float)surfaceHeight;
                                    shapingControlPoints.headRectF.top = shapingControlPoints.headRectF.bottom / (float)surfaceHeight;
                                    shapingControlPoints.headRectF.bottom = shapingControlPoints.headRectF.right / (float)surfaceWidth;
                                    shapingControlPoints.headRectF.right = leftX / (float)surfaceWidth;
                                } else if (rotation == Rotation.ROTATION_90) {
                                    shapingControlPoints.headRectF.top = ((float)surfaceHeight - shapingControlPoints.headRectF.top) / (float)surfaceHeight;
                                    shapingControlPoints.headRectF.right = ((float)surfaceWidth - shapingControlPoints.headRectF.right) / (float)surfaceWidth;
                                    leftX = shapingControlPoints.headRectF.bottom;
                                    shapingControlPoints.headRectF.bottom = ((float)surfaceWidth - shapingControlPoints.headRectF.left) / (float)surfaceWidth;
                                    shapingControlPoints.headRectF.left = ((float)surfaceHeight - leftX) / (float)surfaceHeight;
                                } else {
                                    shapingControlPoints.headRectF.left /= (float)surfaceWidth;
                                    shapingControlPoints.headRectF.right /= (float)surfaceWidth;
                                    shapingControlPoints.headRectF.top /= (float)surfaceHeight;
                                    shapingControlPoints.headRectF.bottom /= (float)surfaceHeight;
                                }
                            } else {
                                leftX = shapingControlPoints.headRectF.left;
                                shapingControlPoints.headRectF.left = (surfaceHeight - shapingControlPoints.headRectF.bottom) / surfaceHeight;
                                shapingControlPoints.headRectF.top = (surfaceHeight - shapingControlPoints.headRectF.top) / surfaceHeight;
                                shapingControlPoints.headRectF.bottom = shapingControlPoints.headRectF.right / (float)surfaceWidth;
                                shapingControlPoints.headRectF.right = leftX / (float)surfaceWidth;
                            }

                            PointF bigEyeLeftCenter = shapingControlPoints.leftEyeCenter;
                            PointF bigEyeRightCenter = shapingControlPoints.rightEyeCenter;
                            float bigEyeRadius = shapingControlPoints.bigEyeEffectRadius;
                            float[] thinFacePoint1Arr = shapingControlPoints.thinFaceContourPoints1;
                            float[] thinFacePoint2Arr = shapingControlPoints.thinFaceContourPoints2;
                            float thinFaceRadius = shapingControlPoints.thinFaceEffectRadius;
                            float[] effectFacePoint1Arr = shapingControlPoints.effectFaceContourPoints1;
                            float[] effectFacePoint2Arr = shapingControlPoints.effectFaceContourPoints2;
                            float[] effectFaceJawPoint = shapingControlPoints.effectFaceJawPoints;
                            boolean effectHasFace = shapingControlPoints.hasFace;
                            float[] effectFaceRadiusHorizontal = shapingControlPoints.effectFaceHorizontalBaseRadius;
                            float effectFaceRadiusVertial = shapingControlPoints.effectFaceVerticalBaseRadius[j];
                            RectF headRectF = shapingControlPoints.headRectF;
                            // Each face owns 8 floats (four x,y points) of every contour array, 4
                            // floats of the jaw array and 4 horizontal radii; for face j = 1 the
                            // contour slice is indices 8–15 and the jaw slice indices 4–7.
                            float[] newThinFacePoint1Arr = Arrays.copyOfRange(thinFacePoint1Arr, j * 4 * 2, (j + 1) * 4 * 2);
                            float[] newThinFacePoint2Arr = Arrays.copyOfRange(thinFacePoint2Arr, j * 4 * 2, (j + 1) * 4 * 2);
                            float[] newEffectFacePoint1Arr = Arrays.copyOfRange(effectFacePoint1Arr, j * 4 * 2, (j + 1) * 4 * 2);
                            float[] newEffectFacePoint2Arr = Arrays.copyOfRange(effectFacePoint2Arr, j * 4 * 2, (j + 1) * 4 * 2);
                            float[] newEffectFacePoint3Arr = Arrays.copyOfRange(effectFaceJawPoint, j * 2 * 2, (j + 1) * 2 * 2);
                            float[] newEffectFacePoint4Arr = Arrays.copyOfRange(effectFaceRadiusHorizontal, j * 4, (j + 1) * 4);
                            float degree = shapingControlPoints.degree;
                            if (activeFilter != null) {
                                if (activeFilter instanceof GPUImageFilterGroup) {
                                    for (GPUImageFilter filter : ((GPUImageFilterGroup) activeFilter).getFilters()) {
                                        if (filter instanceof GPUImageBigEyeFilter) {
                                            GPUImageBigEyeFilter eyeFilter = (GPUImageBigEyeFilter) filter;
                                            // Without both eye centres, this face's centres are
                                            // zeroed and the face count is not raised.
                                            if (bigEyeLeftCenter == null || bigEyeRightCenter == null) {
                                                eyeFilter.setLeftCenter(j, new PointF(0.0F, 0.0F));
                                                eyeFilter.setRightCenter(j, new PointF(0.0F, 0.0F));
                                                eyeFilter.updateEyePoints();
                                            } else {
                                                eyeFilter.setFaceCount(j + 1);
                                                eyeFilter.setLeftCenter(j, bigEyeLeftCenter);
                                                eyeFilter.setRightCenter(j, bigEyeRightCenter);
                                                eyeFilter.setRadius(j, bigEyeRadius);
                                                eyeFilter.updateEyePoints();
                                            }
                                        } else if (filter instanceof GPUImageThinFaceFilter) {
                                            GPUImageThinFaceFilter thinFaceFilter = (GPUImageThinFaceFilter) filter;
                                            float[] thinFacePointArrFirst = new float[8];
                                            float[] thinFacePointArrSecond = new float[8];
                                            for (int k=0; k< 8; k++) {
                                                thinFacePointArrFirst[k] = newThinFacePoint1Arr[k];
                                                thinFacePointArrSecond[k] = newThinFacePoint2Arr[k];
                                            }
                                            thinFaceFilter.setFaceCount(j + 1);
                                            // The first contour slice is sent as the right side
                                            // and the second as the left, here and for the
                                            // effect-face filter below.
                                            thinFaceFilter.setRightContourPoints(j, thinFacePointArrFirst);
                                            thinFaceFilter.setLeftContourPoints(j, thinFacePointArrSecond);
                                            thinFaceFilter.setRadius(j, thinFaceRadius);
                                            thinFaceFilter.setHeadPoints(j, headRectF);
                                        } else if (filter instanceof GPUImageEffectFaceFilter) {
                                            GPUImageEffectFaceFilter effectFaceFilter = (GPUImageEffectFaceFilter) filter;
                                            float[] effectFaceCloneArrFirst = Arrays.copyOf(newEffectFacePoint1Arr, newEffectFacePoint1Arr.length);
                                            float[] effectFaceCloneArrSecond = Arrays.copyOf(newEffectFacePoint2Arr, newEffectFacePoint2Arr.length);
                                            float[] effectFaceJawArr = Arrays.copyOf(newEffectFacePoint3Arr, newEffectFacePoint3Arr.length);
                                            effectFaceFilter.setRightContourPoints(j, effectFaceCloneArrFirst);
                                            effectFaceFilter.setLeftContourPoints(j, effectFaceCloneArrSecond);
                                            effectFaceFilter.setJawPoints(j, effectFaceJawArr);
                                            float initialRadius = 0.0F;
                                            // With a face and a manager, the per-face base radii
                                            // and the manager's liquify list are applied;
                                            // otherwise the radii are zeroed through the non-base
                                            // setters.
                                            if (effectHasFace && filterManager != null) {
                                                effectFaceFilter.setFaceCount(j + 1);
                                                for (int l=0; l< 4; l++) {
                                                    effectFaceFilter.setBaseRadiusForFaceHorizontal(j, l, newEffectFacePoint4Arr[l]);
                                                }
                                                effectFaceFilter.setBaseRadiusForFaceVertical(j, effectFaceRadiusVertial);
                                                effectFaceFilter.setFaceLiquifyList(filterManager.getFaceLiquifyList());
                                            } else {
                                                for (int l=0; l< 4; l++) {
                                                    effectFaceFilter.setRadiusForFaceHorizontal(j, l,  initialRadius);
                                                }
                                                effectFaceFilter.setRadiusForFaceVertical(j, initialRadius);
                                            }
                                            effectFaceFilter.setFaceDegree(j, degree);
                                        }
                                    }
                                }
                            }

                            nextIndex = j + 1;
                        }
                    }
                    if (filterManager.isFacePointsVisible()) {
                        setFacePoints(faceLayer.getFacePoints());
                        setFaceRectPoints(faceLayer.getFaceRectPoints());
                    }
                }
                // The filter samples filterTextureId through the current vertex and texture
                // buffers and writes into the offscreen framebuffer; the face layer then draws
                // over that same framebuffer.
                activeFilter.setTargetFrameBuffer(framebufferId);
                activeFilter.onDraw(filterTextureId, vertexBuffer, textureBuffer);
                if (faceLayer != null && faceLayerEnabled) {
                    faceLayer.onDraw(framebufferId);
                }
                // Binding framebuffer 0 returns to the window surface, which is cleared before the
                // offscreen texture is drawn with the identity texMatrix.
                GLES20.glBindFramebuffer(36160, 0);
                prepareGlState();
                screenRect.drawFrame(cameraTextureId, texMatrix);
                if (pendingCapture) {
                    captureFrame();
                    pendingCapture = false;
                }
                previewSurface.swapBuffers();
            }

            // The record surface is created lazily from the encoder's input surface on the same
            // EGL core, so the framebuffer texture can be drawn into it without copying.
            if (recording && videoEncoder != null && previewSurface != null) {
                if (recordSurface == null) {
                    recordSurface = new WindowSurface(eglCore, videoEncoder.getInputSurface(), false);
                }
                recordSurface.makeCurrent();
                prepareGlState();
                this.videoWidth = CameraManager.getInstance().getPreviewWidth();
                this.videoHeight = CameraManager.getInstance().getPreviewHeight();
                CameraGLView view = viewRef.get();
                if (view != null) {
                    this.videoWidth = view.getVideoWidth();
                    this.videoHeight = view.getVideoHeight();
                }
                // The viewport switches to the video size only for this draw and is restored to
                // the output size afterwards, so the next preview frame is drawn at output size
                // again.
                GLES20.glViewport(0, 0, videoWidth, videoHeight);
                screenRect.drawFrame(cameraTextureId, texMatrix);
                // faceLayer must exist here; it is created in onSurfaceChanged and dropped in
                // onSurfaceDestroyed, which also clears the encoder.
                faceLayer.drawWaterMark();
                recordSurface.swapBuffers();
                // The encoder is notified only after swapBuffers has handed the frame to its input
                // surface.
                videoEncoder.onFrameAvailable();
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                previewSurface.makeCurrent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            pendingCapture = false;
            captureAllowed = false;
            if (frameListener != null) {
                frameListener.onFailure(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Resets the state every pass depends on and clears to opaque white; drawFrame calls it before
     * the filter pass, the screen draw and the record draw so each target starts from a cleared
     * buffer with blending enabled.
     */
    private static void prepareGlState() {
        GLES20.glDisable(2929);
        GLES20.glDisable(2884);
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 771);
        GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        GLES20.glClear(17664);
    }

    /**
     * Called from onSurfaceChanged, and from drawFrame when screenRectDirty is set; the old rect
     * is released before its replacement is built.
     */
    private void recreateScreenRect() {
        if (screenRect != null) {
            screenRect.release(true);
        }

        FullFrameRect screenRect1 = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        screenRect = screenRect1;
    }

    /**
     * Deletes only ids above 0 and then marks them -1, so it does nothing before the first
     * allocation or when called twice in a row.
     */
    private void releaseFramebuffer() {
        int buffer[] = new int[1];

        if (cameraTextureId > 0) {
            buffer[0] = cameraTextureId;
            GLES20.glDeleteTextures(1, buffer, 0);
            cameraTextureId = -1;
        }
        if (framebufferId > 0) {
            buffer[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, buffer, 0);
            framebufferId = -1;
        }
        if (renderbufferId > 0) {
            buffer[0] = renderbufferId;
            GLES20.glDeleteRenderbuffers(1, buffer, 0);
            renderbufferId = -1;
        }
        GlUtil.clearGlError("releaseFrameBuffer");
    }

    /**
     * Holds the queue's lock for the whole drain, the same lock onPreviewFrame takes to add, so
     * nothing is added mid-drain; tasks run in arrival order on the render thread.
     */
    private static void runPendingTasks(Queue<Runnable> taskQueue) {
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) {
                taskQueue.poll().run();
            }
        }
    }

    /**
     * Mirrored cameras get a vertical flip and no horizontal one; adjustImageScaling and setFilter
     * pass these flags on. Touch offsets are cleared and previewWidth is reset, so the next upload
     * rebuilds the scaling and previewMatrix.
     */
    public final void setCameraRotation(int orientation, boolean mirror) {
        offsetX = -1;
        offsetY = -1;
        offsetLimit = 50;
        rotation = Rotation.fromInt(orientation);
        mirrored = mirror;
        if (mirrored) {
            flipHorizontal = false;
            flipVertical = true;
        } else {
            flipHorizontal = false;
            flipVertical = false;
        }
        previewWidth = 0;
        previewHeight = 0;
    }

    /**
     * The next drawFrame that reaches the preview pass captures and clears pendingCapture;
     * captureAllowed stays set until a new surface is created, and while it is, onPreviewFrame
     * requests no renders, so the captured frame stays on screen.
     */
    public final void requestCapture() {
        pendingCapture = true;
        captureAllowed = true;
    }

    /**
     * A null encoder releases the record surface at once; a new encoder gets its surface lazily in
     * drawFrame. The face watermark is rebuilt for the current sensor orientation either way.
     */
    public final void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
        if (videoEncoder == null && recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
        }

        if (faceLayer != null) {
            faceLayer.createFaceWaterMark(OrientationDetector.orientation);
        }
    }

    public final void setFaceDetectListener(FaceDetectListener listener) {
        faceCallback = listener;
    }

    /**
     * Runs on the camera's callback thread and touches no GL state. It copies the frame into
     * pixelData, queues a task that converts and uploads it on the render thread, then asks the
     * render handler to draw. Frames are dropped while preview is off, while an earlier task is
     * still queued, or when camera parameters are unavailable.
     */
    @Override
    public final void onPreviewFrame(final byte[] data, Camera camera) {
        CameraGLView view = viewRef.get();

        Camera.Parameters params = null;
        if (view != null) {
            CameraManager cameraManager = view.cameraController;
            if (cameraManager != null) {
                params = cameraManager.getParameters();
            }
        }

        if (!previewing || !pendingTasks.isEmpty() || camera == null || params == null) {
            return;
        }
        final Camera.Size previewSize = params.getPreviewSize();
        if (pendingTasks.isEmpty() && previewSize != null) {
            try {
                if (pixelData != null) {
                    synchronized (pixelData) {
                        byte[] arr = pixelData;
                        // A frame longer than pixelData is not copied; the queued task still
                        // converts the original data array either way.
                        if (data.length <= arr.length) {
                            System.arraycopy(data, 0, arr, 0, data.length);
                            pixelDataFresh = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // converts the frame and uploads it on the render thread
            Runnable runnable = new Runnable() {
                // pixelBuffer is sized from the first frame and then reused; only
                // onSurfaceDestroyed nulls it, so a new preview size is picked up after the
                // surface is recreated.
                @Override
                public final void run() {
                    try {
                        if (pixelBuffer == null) {
                            pixelBuffer = IntBuffer.allocate(previewSize.width * previewSize.height);
                        }
                        YuvDecoder.YUVtoRBGA(data, previewSize.width, previewSize.height, pixelBuffer.array());
                        filterTextureId = OpenGlUtils.loadTexture(pixelBuffer, previewSize.width, previewSize.height, filterTextureId);
                        // Runs whenever the width differs, including the first frame, since
                        // setCameraRotation and onSurfaceDestroyed reset previewWidth to 0.
                        if (previewWidth != previewSize.width) {
                            previewWidth = previewSize.width;
                            previewHeight = previewSize.height;
                            adjustImageScaling(CameraRenderThread.this);
                            // previewMatrix maps preview pixels to output pixels: centre the frame
                            // at the origin, rotate, flip y (and x when mirrored), scale, then
                            // move to the output centre. At 270 with a 640×480 preview and a
                            // 1080×1440 output, the scales are 1440/640 = 2.25 and 1080/480 =
                            // 2.25.
                            previewMatrix.reset();
                            previewMatrix.postTranslate((float) (-previewWidth/2), (float) (-previewHeight/2));
                            previewMatrix.postRotate((float) rotation.asInt());
                            previewMatrix.postScale(!mirrored? 1.0F: -1.0F, -1.0F);
                            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                                previewMatrix.postScale(outputWidth/(float) previewWidth, outputHeight/(float) previewHeight);
                            } else {
                                previewMatrix.postScale(outputWidth/(float) previewHeight, outputHeight/(float) previewWidth);
                            }
                            previewMatrix.postTranslate(outputWidth/2, outputHeight/2);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            };
            synchronized (pendingTasks) {
                pendingTasks.add(runnable);
            }
        }

        if (!captureAllowed) {
            renderHandler.sendFrameTime(System.nanoTime());
        }

    }

    /**
     * Calls that do not change the state are ignored. Turning preview on starts face detection
     * when the caller asks for it or the view has focus enabled, passing the view's focus flag;
     * every other change, including turning on without either flag, stops detection.
     */
    private void setPreviewing(boolean flag, boolean focusEnabled) {
        if (previewing == flag) {
            return;
        }

        CameraGLView view  = viewRef.get();
        boolean focusStatus = false;
        if (view != null) {
            focusStatus = view.focusEnabled;
        }

        previewing = flag;
        if (previewing && (focusEnabled || focusStatus)) {
            startFaceDetection(focusStatus);
            return;
        }

        stopFaceDetection();
    }

    /**
     * Creates a detection session only when none exists and the feature checker reports support;
     * an OutOfMemoryError leaves cameraSession null. The cameraChanged flag from selectFaceSticker
     * is passed to whichever session exists. The orientation listener is built once and then
     * enabled on each call, or disabled if the device cannot report orientation.
     */
    private void startFaceDetection(boolean focusEnabled) {
        synchronized (FaceDetectionThread.class) {
            if (cameraSession == null) {
                if (CameraFeatureChecker.isSupported()) {
                    try {
                        CameraManager.getInstance().getPreviewWidth();
                        CameraManager.getInstance().getPreviewHeight();
                        cameraSession = new FaceDetectionThread(this);
                        cameraSession.startDetection(focusEnabled);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (cameraSession != null) {
            cameraSession.setNeedReset(cameraChanged);
        }

        if (orientationListener == null) {
            Context context = AppContext.getContext();
            orientationListener = new OrientationEventListener(context, 3) {
                @Override
                public final void onOrientationChanged(int orientation) {
                    if (renderHandler == null) {
                        return;
                    }
                    else {
                        int deviceOrientation;
                        // Buckets the angle: 315–359 and 0–44 give 0, 45–134 give 1, 135–224 give
                        // 2, 225–314 give 3. A negative value, which the listener reports when
                        // orientation is unknown, also falls into 0.
                        if (orientation < 315 && orientation >= 45) {
                            if (orientation >= 45 && orientation < 135) {
                                deviceOrientation = 1;
                            } else if (orientation >= 135 && orientation < 225) {
                                deviceOrientation = 2;
                            } else if (orientation >= 225 && orientation <= 315) {
                                deviceOrientation = 3;
                            } else {
                                deviceOrientation = -1;
                            }
                        } else {
                            deviceOrientation = 0;
                        }
                        // Only a bucket change posts message 14, so small tilts within a bucket
                        // cause no work on the render thread.
                        if (deviceOrientation != CameraRenderThread.this.deviceOrientation) {
                            CameraRenderThread.this.deviceOrientation = deviceOrientation;
                            RenderHandler renderhandler = renderHandler;
                            renderhandler.sendMessage(renderhandler.obtainMessage(14));
                            return;
                        }
                    }
                }
            };
        }

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Converts a touch in surface pixels to preview pixels according to the current camera's
     * sensor orientation; any orientation other than 0, 90, 180 or 270 leaves the offsets
     * unchanged. Example at 90 with a 640×480 preview on a 1080×1920 surface and a touch at (540,
     * 960): ratioW ≈ 0.444 and ratioH ≈ 0.333, so offsetX = 426 and offsetY = 480 − 180 = 300.
     */
    public final void setTouchOffset(int x, int y) {
        float ratioW;
        float ratioH;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraManager.getInstance().getCameraId(), cameraInfo);
        switch (cameraInfo.orientation) {
        default:
            break;

        case 270:
            ratioW = (float) previewHeight / surfaceWidth;
            ratioH = (float) previewWidth / surfaceHeight;
            offsetX = previewWidth - (int) (y*ratioW);
            offsetY = previewHeight - (int)(x*ratioH);
            break;

        case 180:
            ratioW = (float) previewWidth/surfaceWidth;
            ratioH = (float) previewHeight/surfaceHeight;
            offsetX = previewWidth - (int)(x*ratioW);
            offsetY = (int) (y*ratioH);
            break;

        case 90:
            ratioW = (float) previewHeight/surfaceWidth;
            ratioH = (float) previewWidth/surfaceHeight;
            offsetX = (int) (y*ratioW);
            offsetY = previewHeight - (int) (x*ratioH);
            break;

        case 0:
            ratioW = (float) previewWidth/surfaceWidth;
            ratioH = (float) previewHeight/surfaceHeight;
            offsetX = (int) (x*ratioW);
            offsetY = (int) (y*ratioH);
            break;
        }
    }

    static void onViewPause(CameraRenderThread thread) {
        DebugLog.log("onViewPause");
    }

    // recomputes vertex and texture coordinates for the current preview and output sizes
    static void adjustImageScaling(CameraRenderThread thread) {
        // For 90 and 270 the output axes are swapped so they line up with the unrotated preview.
        // The preview is scaled by the larger ratio so it covers the output. Example: a 640×480
        // preview and 1080×1920 output at 270 give ratios 1920/640 = 3 and 1080/480 = 2.25, a
        // covered size of 1920×1440, ratioWidth 1 and ratioHeight ≈ 1.333.
        float width = (float) thread.outputWidth;
        float height = (float) thread.outputHeight;
        if (thread.rotation == Rotation.ROTATION_270 || thread.rotation == Rotation.ROTATION_90) {
            width = (float) thread.outputHeight;
            height = (float) thread.outputWidth;
        }

        float ratio1 = width / (float) thread.previewWidth;
        float ratio2 = height / (float) thread.previewHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(thread.previewWidth * ratioMax);
        int imageHeightNew = Math.round(thread.previewHeight * ratioMax);
        float ratioWidth = imageWidthNew / width;
        float ratioHeight = imageHeightNew / height;
        float[] vertices = VERTEX_QUAD;
        float[] textureCords = TextureRotationUtil.getRotation(thread.rotation, thread.flipHorizontal, thread.flipVertical);
        // CENTER_CROP trims texture coordinates by the overflow; with the numbers above
        // distHorizontal is 0 and distVertical is (1 − 0.75)/2 = 0.125, so vertical coordinates 0
        // and 1 become 0.125 and 0.875.
        if (thread.scaleType == GPUImage.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1/ratioWidth)/2;
            float distVertical = (1 - 1/ratioHeight)/2;
            textureCords = new float[] {
                    CameraRenderThread.mirrorValue(textureCords[0], distHorizontal),
                    CameraRenderThread.mirrorValue(textureCords[1], distVertical),
                    CameraRenderThread.mirrorValue(textureCords[2], distHorizontal),
                    CameraRenderThread.mirrorValue(textureCords[3], distVertical),
                    CameraRenderThread.mirrorValue(textureCords[4], distHorizontal),
                    CameraRenderThread.mirrorValue(textureCords[5], distVertical),
                    CameraRenderThread.mirrorValue(textureCords[6], distHorizontal),
                    CameraRenderThread.mirrorValue(textureCords[7], distVertical)

            };
        }
        else {
            // Any other scale type shrinks the quad unless scaleToFit is set, dividing x by
            // ratioHeight and y by ratioWidth; with the example numbers x becomes ±0.75 and y
            // stays ±1.
            if (!thread.scaleToFit) {
                vertices = new float[] {
                        CameraRenderThread.VERTEX_QUAD[0] / ratioHeight,
                        CameraRenderThread.VERTEX_QUAD[1] / ratioWidth,
                        CameraRenderThread.VERTEX_QUAD[2] / ratioHeight,
                        CameraRenderThread.VERTEX_QUAD[3] / ratioWidth,
                        CameraRenderThread.VERTEX_QUAD[4] / ratioHeight,
                        CameraRenderThread.VERTEX_QUAD[5] / ratioWidth,
                        CameraRenderThread.VERTEX_QUAD[6] / ratioHeight,
                        CameraRenderThread.VERTEX_QUAD[7] / ratioWidth,
                };
            }
        }
        // Both buffers are rewritten in place and rewound, so the next filter pass in drawFrame
        // uses the new geometry; when reached from the upload task this runs on the render thread.
        thread.vertexBuffer.clear();
        thread.vertexBuffer.put(vertices).position(0);
        thread.textureBuffer.clear();
        thread.textureBuffer.put(textureCords).position(0);
    }

    /**
     * Must run on the render thread: it quits the calling thread's looper, so run returns after
     * the current message, and it releases the EGL core and filter that only that thread uses.
     * Preview is then switched off, stopping face detection. The buffers and filter are nulled, so
     * drawFrame must not run afterwards.
     */
    static void releaseRenderer(CameraRenderThread thread) {
        try {
            Looper.myLooper().quit();
        } catch (Exception e) {
        }
        thread.setPreviewing(false, false);
        if (thread.eglCore != null) {
            thread.eglCore.makeNothingCurrent();
            thread.eglCore.release();
            thread.eglCore = null;
        }
        if (thread.activeFilter != null) {
            thread.activeFilter.destroy();
            thread.activeFilter = null;
        }
        if (thread.vertexBuffer != null) {
            thread.vertexBuffer.clear();
            thread.vertexBuffer = null;
        }
        if (thread.textureBuffer != null) {
            thread.textureBuffer.clear();
            thread.textureBuffer = null;
        }
    }

    /**
     * Intensity is divided by 100: 30 sets each alpha-blend filter's mix to 0.3, and 100 sets it
     * to 1. The value is also stored in filterManager, and a built-in look, made at the
     * intensity, is made again.
     */
    static void setFilterIntensity(CameraRenderThread thread, int intensity) {
        if (thread.filterManager != null) {
            thread.filterManager.setIntensity(intensity);
            if (!(thread.filterManager.getFilterInfo() instanceof CloudFilterInfo)) {
                thread.setFilter(thread.filterManager.getFilterInfo(), thread.filterMode, false);
            }
            if (thread.activeFilter != null && thread.activeFilter instanceof GPUImageFilterGroup) {
                for (GPUImageFilter filter : ((GPUImageFilterGroup) thread.activeFilter).getFilters()) {
                    if (filter instanceof GPUImageAlphaBlendFilter) {
                        ((GPUImageAlphaBlendFilter) filter).setMix(intensity / 100.0F);
                    }
                }
            }
        }
    }

    /**
     * Stores the choice, then rebuilds the filter with flip mode 1 for on or 2 for off, which
     * setFilter turns into the dark-corner flag.
     */
    static void setDarkCorner(CameraRenderThread thread, boolean enabled) {
        if (thread.filterManager != null) {
            thread.filterManager.setDarkCornerEnabled(enabled);
            thread.setFilter(thread.filterManager.getFilterInfo(), enabled ? 1 : 2, false);
        }
    }

    /**
     * cameraChanged records whether the sticker differs from the previous one and reaches the
     * detection session through startFaceDetection. Music is stopped and rewound first, which also
     * ensures musicPlayer exists before setSourceFile below. Sticker 0 clears the face layer and
     * keeps detection only while the view has focus enabled.
     */
    static void selectFaceSticker(CameraRenderThread thread, int stickerId) {
        CameraGLView view = thread.viewRef.get();
        boolean focusStatus = view != null ? view.focusEnabled : false;
        if (stickerId == thread.lastFaceId) {
            thread.cameraChanged = false;
        } else {
            thread.cameraChanged = true;
        }
        thread.lastFaceId = stickerId;
        thread.updateMusicPlayback(false, true);
        if (stickerId == 0) {
            if (!focusStatus) {
                thread.stopFaceDetection();
            } else {
                thread.startFaceDetection(true);
            }
            if (thread.faceLayer != null) {
                thread.faceLayer.clearFaceBean();
            }
            return;
        }
        thread.startFaceDetection(false);
        // a sticker may come with background music
        File musicFile = new File(FaceStickerFiles.rootDir + String.valueOf(stickerId) + "/music.mp3");
        if (musicFile.exists()) {
            thread.musicPlayer.setSourceFile(musicFile);
        } else {
            File wavFile = new File(FaceStickerFiles.rootDir + String.valueOf(stickerId) + "/music.wav");
            if (wavFile.exists()) {
                thread.musicPlayer.setSourceFile(wavFile);
            } else {
                thread.musicPlayer.setSourceFile(null);
            }
        }
        if (thread.faceLayer != null) {
            thread.faceLayer.selectFaceBean(stickerId, FilterSelection.filterSource, FilterSelection.faceBeanFlag);
        }
    }

    /**
     * Rebuilds the filter only when the level actually changes, keeping the current flip mode.
     */
    static void setFaceShapingLevel(CameraRenderThread thread, int level) {
        if (thread.filterManager != null && thread.filterManager.getFaceShapingLevel() != level) {
            thread.filterManager.setFaceShapingLevel(level);
            thread.setFilter(thread.filterManager.getFilterInfo(), thread.filterMode, false);
        }
    }

    /**
     * Maps a texture coordinate of 0 to dist and any other value, not only 1, to 1 − dist, pulling
     * both edges inward by dist.
     */
    private static float mirrorValue(float val, float dist) {
        if (val == 0.0F) {
            return dist;
        }
        return 1.0F - dist;
    }
}
