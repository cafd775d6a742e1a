/*
 * Renders the camera preview through a GPU filter chain on the GLSurfaceView render thread, with
 * face-shaping effects, video recording, a watermark stream and bitmap capture. The camera
 * callbacks count frames, queue a GL task that turns each YUV preview into an RGBA texture, and
 * request a render. onDrawFrame drains that queue and draws the filter group and the face layer,
 * either straight to the screen or through a ring of seven offscreen framebuffers, then drains
 * postDrawTasks. Filter, face-effect, recording and watermark setters queue Runnables instead of
 * touching GL. GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged (which sizes the output
 * and builds the ring), before onDrawFrame.
 */
package com.gallevio.imagelib.camera;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.gallevio.baselib.common.AppContext;
import jp.co.cyberagent.android.gpuimage.gles.EglCore;
import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.gles.WindowSurface;
import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.callback.FilterCallback;
import com.gallevio.imagelib.filter.CameraFilterGroup;
import com.gallevio.imagelib.filter.CameraFilterManager;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import comroidapp.baselib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBigEyeFilter;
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
import jp.co.cyberagent.android.gpuimage.gles.FullFrameRect;
import jp.co.cyberagent.android.gpuimage.gles.GlUtil;
import jp.co.cyberagent.android.gpuimage.gles.Texture2dProgram;
import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import jp.co.cyberagent.android.gpuimage.util.VideoToFrames;

public final class CameraGlRenderer implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, GLSurfaceView.Renderer
{
    /**
     * Full-viewport quad in clip space, four (x, y) corners in the order bottom-left,
     * bottom-right, top-left, top-right; onPreviewFrame divides a copy of it to shrink the quad
     * for scale types other than CENTER_CROP.
     */
    static final float VERTICES[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
    /**
     * Nanoseconds per millisecond. Times 1000 it is nanoseconds per second, so fpsScale * 1000 /
     * averageFrameNanos gives frames per second, and costNanos / 100 / fpsScale gives average
     * milliseconds per frame over a 100-frame window.
     */
    static float fpsScale = 1000000f;
    /**
     * The EGL14 calls used for the watermark surface and the shared EglCore need API 17; when this
     * is false those steps are skipped and the watermark branch in onDrawFrame never runs.
     */
    private static final boolean hasEglContextApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private EglCore eglCore;
    /**
     * Vertex and texture coordinate buffers passed to gpuFilter.onDraw; both are direct
     * native-order buffers, refilled by the geometry task queued from onPreviewFrame whenever the
     * cached preview size no longer matches.
     */
    final FloatBuffer vertexBuffer;
    final FloatBuffer textureBuffer;
    Rotation rotation;
    boolean flipHorizontal;
    boolean flipVertical;
    GPUImage.ScaleType scaleType;
    /**
     * Drawing size in pixels chosen in onSurfaceChanged; it sizes the offscreen textures, the
     * viewport, the filter output and previewMatrix, and can be larger than the surface so the
     * camera aspect ratio is kept.
     */
    int outputWidth;
    int outputHeight;
    /**
     * Size of the last preview frame whose geometry was computed; setRotation zeroes it so the
     * next decoded frame rebuilds the vertex, texture and matrix state.
     */
    int previewWidth;
    int previewHeight;
    private int filterId;
    /**
     * Face shaping level from setFaceBeauty that arrived before filterManager existed; -1 means
     * none, and applyFilter gives it to the new manager and resets it.
     */
    int pendingFilterId;
    /**
     * Here and in pendingThinFaceScale, -1 means nothing is waiting; a real value is stored when
     * the scale arrives while gpuFilter is not a filter group, and applyFilter replays it.
     */
    private float pendingBigEyeScale;
    private float pendingThinFaceScale;
    private List<FaceLiquify> pendingFaceLiquify;
    private float clearRed;
    private float clearGreen;
    private float clearBlue;
    /**
     * Turns on per-stage timing: statsFrameCount counts to 100, then onDrawFrame logs averages
     * from the cost accumulators below and resets them.
     */
    private boolean statsEnabled;
    private int statsFrameCount;
    /**
     * statsStartTime and statsFrames feed the frame rate passed to ImageLibrary.reportFps; unlike
     * the logging counters they are kept whether or not statsEnabled is set.
     */
    private float statsStartTime;
    private float statsFrames;
    private long fpsStartNanos;
    private long apiCostNanos;
    private long filterCostNanos;
    private long stickerCostNanos;
    private long faceCostNanos;
    private long recordCostNanos;
    private long totalCostNanos;
    private boolean statsReset;
    private boolean statsPending;
    float facePointsBuffer[][];
    float faceMatrixA[][];
    float faceMatrixB[][];
    float faceMatrixC[][];
    boolean clearFrame;
    private int faceShapingMode;
    private String glRenderer;
    /**
     * External (OES) texture created in onSurfaceCreated; cameraTexture wraps it, so it must exist
     * before updateCameraSurfaceTexture runs.
     */
    private int oesTextureId;
    /**
     * sizeArrayRef holds the same array object as sizeArray, so a write through either is seen
     * through the other.
     */
    private int[] sizeArray;
    private int[] sizeArrayRef;
    private boolean faceShapingOverride;
    private boolean faceShapingValue;
    private boolean faceEnabled;
    private boolean faceTrackingLocked;
    /**
     * Last filter task queued by setFilter, kept so a newer setFilter call can take it out of
     * pendingTasks before it runs.
     */
    private Runnable pendingFilterTask;
    /**
     * Set by pause and cleared by requestRedraw; while true, onPreviewFrame no longer asks the
     * controller for renders.
     */
    private boolean paused;
    /**
     * Set on the GL thread by the task pause queues; onDrawFrame reads the pixels into a Bitmap at
     * the end of that same frame and clears it.
     */
    boolean captureRequested;
    IntBuffer pixelBuffer;
    private byte[] previewData;
    private FullFrameRect displayFrame;
    private final Object surfaceLock;
    /**
     * Size of the view surface from onSurfaceChanged; capture reads this many pixels and face head
     * rectangles are divided by it.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Preview frames counted by both camera callbacks, up to 10, since the last surface change or
     * release; onDrawFrame waits while it is below 2.
     */
    int previewFrameCount;
    /**
     * Monitor for previewFrameCount: the camera callbacks notify on it and onDrawFrame waits on
     * it.
     */
    final Object captureFrame;
    boolean mirrorFlag;
    /**
     * Starts true and is cleared by updateCameraSurfaceTexture; whenever it is true at the start
     * of onDrawFrame, cameraTexture is replaced before anything is drawn.
     */
    boolean needSwitchTexture;
    int mirrorCount;
    /**
     * Maps preview-frame pixel coordinates to output pixel coordinates; rebuilt in onPreviewFrame
     * together with the vertex and texture buffers.
     */
    Matrix previewMatrix;
    private boolean pendingCaptureFlag;
    private boolean captureAllowedFlag;
    private boolean surfaceUsableFlag;
    private boolean cameraChangedFlag;
    private boolean musicPlayingFlag;
    private boolean faceCallbackFlag;
    private int pendingWidth;
    private int pendingHeight;
    private boolean recordingFlag;
    private boolean readyFlag;
    private int lastFilterId;
    /**
     * Becomes true on the first frame drawn through the offscreen ring; nothing in this class sets
     * it back, so every later frame takes the ring path and release reports the rate as type 1.
     */
    private boolean offscreenDrawing;
    /**
     * Counts ring frames; modulo 7 it selects the slot, and release divides elapsed time by it for
     * the offscreen frame rate.
     */
    private int offscreenFrameIndex;
    private int lastTextureIndex;
    private int lastFramebufferIndex;
    /**
     * Maps an offscreen texture id to the cameraTexture timestamp of the frame last drawn into it,
     * so the encoder can stamp an older slot with its capture time.
     */
    private Map<Integer, Long> textureTimestamps;
    private final float[] mvpMatrix;
    private IntBuffer captureBuffer;
    /**
     * Set by onSurfaceCreated so that early onDrawFrame calls request another render instead of
     * blocking while fewer than two preview frames have arrived.
     */
    boolean firstFrameReady;
    CameraFilterManager filterManager;
    private IFilterInfo filterInfo;
    int previewTexture;
    private boolean filterChanged;
    private int filterType;
    /**
     * Forces the next applyFilter to rebuild even when the filter type is the same; setFaceBeauty,
     * setDarkCorner and requestRedraw set it.
     */
    boolean filterDirty;
    Handler handler;
    TextureMovieEncoder movieEncoder;
    File movieFile;
    boolean redrawRequested;
    private ReferenceQueue referenceQueue;
    /**
     * Filter chain drawn each frame; applyFilter destroys and replaces it, and face data only
     * reaches it when it is a GPUImageFilterGroup.
     */
    CameraFilterGroup gpuFilter;
    private MediaAudioPlayer sharedState;
    private FullFrameRect previewFrame;
    private SurfaceTexture cameraTexture;
    private CaptureResultListener imageCallback;
    private int frameCounter;
    private CameraController cameraController;
    FaceLayer faceLayer;
    private VideoToFrames videoDecoder;
    /**
     * waterMarkSource is the encoder that receives watermarked frames; waterMarkRenderer is the
     * EGL window surface over its input surface, created on first use in onDrawFrame and released
     * when the source is cleared or the surface changes.
     */
    WindowSurface waterMarkRenderer;
    VideoEncoder waterMarkSource;
    /**
     * Tasks run at the start of onDrawFrame, before the camera texture is latched; other threads
     * add to it through queueEvent under the queue's own lock.
     */
    private final Queue<Runnable> pendingTasks;
    /**
     * Tasks run after the frame is drawn and before capture; recording and watermark changes go
     * here so they take effect from the next frame's draw path.
     */
    private final Queue<Runnable> postDrawTasks;
    /**
     * Offscreen ring of seven RGBA textures and their framebuffers, built by onSurfaceChanged; -1
     * marks an empty slot and releaseOffscreenBuffers deletes only ids above 0.
     */
    private int[] textureIds;
    private int[] framebufferIds;
    
    /**
     * Sets defaults and CPU-side buffers only; no GL call happens here, so it can run off the GL
     * thread, and the filter passed in is initialized later in onSurfaceCreated. Rotation starts
     * at 270 degrees with CENTER_INSIDE scaling.
     */
    public CameraGlRenderer(final CameraFilterGroup gpuImageFilter, final CameraController cameraController) {
        super();
        this.rotation = Rotation.ROTATION_270;
        this.scaleType = GPUImage.ScaleType.CENTER_INSIDE;
        this.filterId = 0;
        this.pendingFilterId = -1;
        this.pendingBigEyeScale = -1.0f;
        this.pendingThinFaceScale = -1.0f;
        this.pendingFaceLiquify = null;
        this.clearRed = 0.0f;
        this.clearGreen = 0.0f;
        this.clearBlue = 0.0f;
        this.statsEnabled = false;
        this.statsFrameCount = 0;
        this.statsStartTime = 0.0f;
        this.statsFrames = 0.0f;
        this.fpsStartNanos = 0L;
        this.apiCostNanos = 0L;
        this.filterCostNanos = 0L;
        this.stickerCostNanos = 0L;
        this.faceCostNanos = 0L;
        this.recordCostNanos = 0L;
        this.totalCostNanos = 0L;
        this.statsReset = false;
        this.statsPending = false;
        this.facePointsBuffer = new float[4][150];
        this.faceMatrixA = new float[4][4];
        this.faceMatrixB = new float[4][4];
        this.faceMatrixC = new float[4][1];
        this.clearFrame = true;
        this.faceShapingMode = 0;
        this.oesTextureId = -1;
        this.sizeArray = new int[] { 0, 0 };
        this.sizeArrayRef = this.sizeArray;
        this.faceShapingOverride = false;
        this.faceShapingValue = false;
        this.faceEnabled = true;
        this.faceTrackingLocked = false;
        this.pendingFilterTask = null;
        this.paused = false;
        this.captureRequested = false;
        this.surfaceLock = new Object();
        this.previewFrameCount = 0;
        this.captureFrame = new Object();
        this.needSwitchTexture = true;
        this.mirrorCount = 0;
        this.previewMatrix = new Matrix();
        this.pendingCaptureFlag = false;
        this.captureAllowedFlag = false;
        this.surfaceUsableFlag = false;
        this.cameraChangedFlag = false;
        this.musicPlayingFlag = false;
        this.faceCallbackFlag = false;
        this.pendingWidth = 0;
        this.pendingHeight = 0;
        this.recordingFlag = false;
        this.readyFlag = false;
        this.lastFilterId = -1;
        this.offscreenDrawing = false;
        this.offscreenFrameIndex = 0;
        this.lastTextureIndex = -1;
        this.lastFramebufferIndex = -1;
        this.textureTimestamps = new HashMap<Integer, Long>();
        this.mvpMatrix = new float[16];
        this.captureBuffer = null;
        this.firstFrameReady = false;
        this.previewTexture = -1;
        this.cameraTexture = null;
        this.filterDirty = false;
        this.videoDecoder = null;
        this.referenceQueue = new ReferenceQueue();
        this.gpuFilter = gpuImageFilter;
        this.cameraController = cameraController;
        this.pendingTasks = new LinkedList<Runnable>();
        this.postDrawTasks = new LinkedList<Runnable>();
        (this.vertexBuffer = ByteBuffer.allocateDirect(CameraGlRenderer.VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()).put(CameraGlRenderer.VERTICES).position(0);
        // Left without data until the first preview frame's geometry task fills it; its capacity
        // follows TEXTURE_NO_ROTATION.
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Seven slots, matching the modulus in onDrawFrame and the loops in onSurfaceChanged and
        // releaseOffscreenBuffers; changing the count means changing all of them.
        this.textureIds = new int[7];
        this.framebufferIds = new int[7];
        for (int i = 0; i < 7; ++i) {
            this.textureIds[i] = -1;
            this.framebufferIds[i] = -1;
        }
    }
    
    /**
     * Camera-thread callback: keeps the latest YUV bytes, bumps the start-up frame count, queues a
     * GL task that decodes the frame into previewTexture, and requests a render unless paused. If
     * the preview size cannot be read, the frame is dropped.
     */
    @Override
    public final void onPreviewFrame(final byte[] array, final Camera camera) {
        Camera.Size previewSize;
        try {
            previewSize = camera.getParameters().getPreviewSize();
        }
        catch (Exception ex) {
            DebugLog.log("[onPreviewFrame] Failed to get preview size");
            previewSize = null;
        }
        if (previewSize == null) {
            return;
        }
        final Camera.Size size = previewSize;
        // Allocated once from the first frame's size and reused; release sets it back to null so
        // the next session allocates again.
        if (this.pixelBuffer == null) {
            this.pixelBuffer = IntBuffer.allocate(previewSize.width * previewSize.height);
        }
        this.previewData = array;
        // Only the first ten frames notify; past that the count no longer matters, since
        // onDrawFrame only waits while it is below 2.
        if (this.previewFrameCount < 10) {
            synchronized (this.captureFrame) {
                ++this.previewFrameCount;
                this.captureFrame.notify();
            }
        }
        // A decode task is queued only while pendingTasks is empty, so when the GL thread has not
        // drained earlier work this frame is not uploaded and the previous texture is drawn again.
        if (this.pendingTasks.isEmpty()) {
            this.queueEvent(new Runnable() {
                @Override
                public final void run() {
                    // Runs on the GL thread: YUVtoRBGA fills pixelBuffer's backing array, and
                    // passing the current previewTexture id lets loadTexture reuse that texture
                    // after the first frame rather than create one per frame.
                    YuvDecoder.YUVtoRBGA(array, size.width, size.height, CameraGlRenderer.this.pixelBuffer.array());
                    CameraGlRenderer.this.previewTexture = OpenGlUtils.loadTexture(CameraGlRenderer.this.pixelBuffer, size.width, size.height, CameraGlRenderer.this.previewTexture);
                    // Geometry is recomputed only when the frame width differs from the cached
                    // one; setRotation zeroes the cache to force a rebuild.
                    if (CameraGlRenderer.this.previewWidth != size.width) {
                        CameraGlRenderer.this.previewWidth = size.width;
                        CameraGlRenderer.this.previewHeight = size.height;
                        // fit the preview into the output size and rebuild the vertex and texture coordinates
                        float n;
                        float n2;
                        // At 90 or 270 degrees the preview lies sideways against the output, so
                        // output width and height are swapped before comparing.
                        if (CameraGlRenderer.this.rotation == Rotation.ROTATION_270 || CameraGlRenderer.this.rotation == Rotation.ROTATION_90) {
                            n = CameraGlRenderer.this.outputHeight;
                            n2 = CameraGlRenderer.this.outputWidth;
                        }
                        else {
                            n = CameraGlRenderer.this.outputWidth;
                            n2 = CameraGlRenderer.this.outputHeight;
                        }
                        // max is the scale at which the preview covers the output. Example,
                        // rotation 270, output 1080x2160, preview 1280x720: n = 2160, n2 = 1080,
                        // max = max(1.6875, 1.5) = 1.6875, round = 2160, round2 = 1215, so n3 =
                        // 1.0 and n4 = 1.125.
                        final float max = Math.max(n / CameraGlRenderer.this.previewWidth, n2 / CameraGlRenderer.this.previewHeight);
                        final int round = Math.round(CameraGlRenderer.this.previewWidth * max);
                        final int round2 = Math.round(CameraGlRenderer.this.previewHeight * max);
                        final float n3 = round / n;
                        final float n4 = round2 / n2;
                        float[] vertices = CameraGlRenderer.VERTICES;
                        float[] rotation = TextureRotationUtil.getRotation(CameraGlRenderer.this.rotation, CameraGlRenderer.this.flipVertical, CameraGlRenderer.this.flipHorizontal);
                        // CENTER_CROP trims the texture instead of the quad: with n4 = 1.125, n6 =
                        // (1 - 1/1.125) / 2 ≈ 0.056, so y texture coordinates 0 and 1 become 0.056
                        // and 0.944, cutting about 5.6% from each side.
                        if (CameraGlRenderer.this.scaleType == GPUImage.ScaleType.CENTER_CROP) {
                            final float n5 = (1.0f - 1.0f / n3) / 2.0f;
                            final float n6 = (1.0f - 1.0f / n4) / 2.0f;
                            rotation = new float[] { adjustCoordinate(rotation[0], n5), adjustCoordinate(rotation[1], n6), adjustCoordinate(rotation[2], n5), adjustCoordinate(rotation[3], n6), adjustCoordinate(rotation[4], n5), adjustCoordinate(rotation[5], n6), adjustCoordinate(rotation[6], n5), adjustCoordinate(rotation[7], n6) };
                        }
                        else {
                            // Other scale types shrink the quad: x is divided by n4 and y by n3,
                            // so in the example above x spans about ±0.889 while y stays ±1,
                            // leaving bars at the sides.
                            vertices = new float[] { CameraGlRenderer.VERTICES[0] / n4, CameraGlRenderer.VERTICES[1] / n3, CameraGlRenderer.VERTICES[2] / n4, CameraGlRenderer.VERTICES[3] / n3, CameraGlRenderer.VERTICES[4] / n4, CameraGlRenderer.VERTICES[5] / n3, CameraGlRenderer.VERTICES[6] / n4, CameraGlRenderer.VERTICES[7] / n3 };
                        }
                        // clear() resets position and limit before the put, and position(0)
                        // rewinds so the filter reads from the first coordinate.
                        CameraGlRenderer.this.vertexBuffer.clear();
                        CameraGlRenderer.this.vertexBuffer.put(vertices).position(0);
                        CameraGlRenderer.this.textureBuffer.clear();
                        CameraGlRenderer.this.textureBuffer.put(rotation).position(0);
                        // Built in this order: move the preview centre to the origin, rotate by
                        // the rotation's degrees, flip y (and x when mirrored), scale to the
                        // output with sides swapped at 90 or 270, then move to the output centre.
                        // Example: preview 1280x720 at 270 into 1080x1920 scales by 1080/720 = 1.5
                        // and 1920/1280 = 1.5.
                        CameraGlRenderer.this.previewMatrix.reset();
                        CameraGlRenderer.this.previewMatrix.postTranslate(-CameraGlRenderer.this.previewWidth / 2, -CameraGlRenderer.this.previewHeight / 2);
                        CameraGlRenderer.this.previewMatrix.postRotate(CameraGlRenderer.this.rotation.asInt());
                        CameraGlRenderer.this.previewMatrix.postScale(CameraGlRenderer.this.mirrorFlag ? -1.0f : 1.0f, -1.0f);
                        if (CameraGlRenderer.this.rotation == Rotation.ROTATION_270 || CameraGlRenderer.this.rotation == Rotation.ROTATION_90) {
                            CameraGlRenderer.this.previewMatrix.postScale(CameraGlRenderer.this.outputWidth / (float)CameraGlRenderer.this.previewHeight, CameraGlRenderer.this.outputHeight / (float)CameraGlRenderer.this.previewWidth);
                        }
                        else {
                            CameraGlRenderer.this.previewMatrix.postScale(CameraGlRenderer.this.outputWidth / (float)CameraGlRenderer.this.previewWidth, CameraGlRenderer.this.outputHeight / (float)CameraGlRenderer.this.previewHeight);
                        }
                        CameraGlRenderer.this.previewMatrix.postTranslate(CameraGlRenderer.this.outputWidth / 2, CameraGlRenderer.this.outputHeight / 2);
                    }
                }
            });
        }
        if (this.cameraController != null && !this.paused) {
            this.cameraController.requestRender();
        }
    }
    
    /**
     * Moves one texture coordinate inward by n2: 0 becomes n2 and any other value becomes 1 - n2.
     * With n2 = 0.1, 0 maps to 0.1 and 1 maps to 0.9.
     */
    private static float adjustCoordinate(final float n, final float n2) {
        if (n == 0.0f) {
            return n2;
        }
        return 1.0f - n2;
    }
    
    /**
     * Runs on the GL thread for each new context: records the GL renderer string (7937 is
     * GL_RENDERER), creates the external texture and the SurfaceTexture the camera writes into,
     * resets the display matrix to identity and re-initializes gpuFilter. firstFrameReady is set
     * last so the first draw does not block.
     */
    @Override
    public final void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
        CameraManager.getInstance().setRendererName(gl10.glGetString(7937));
        this.displayFrame = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        this.oesTextureId = this.displayFrame.createTextureObject();
        android.opengl.Matrix.setIdentityM(this.mvpMatrix, 0);
        this.updateCameraSurfaceTexture();
        GLES20.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, 1.0f);
        // 2929 is GL_DEPTH_TEST; the preview is flat 2D, so depth testing stays off.
        GLES20.glDisable(2929);
        // A new GL context: the kept filter's program belongs to the old one.
        this.gpuFilter.destroy();
        this.gpuFilter.ifNeedInit();
        this.firstFrameReady = true;
    }
    
    /**
     * Always replaces the SurfaceTexture: the old one is released first and the new one wraps
     * oesTextureId, which must therefore be valid in the current context.
     */
    private void updateCameraSurfaceTexture() {
        this.needSwitchTexture = false;
        if (this.cameraTexture != null) {
            this.cameraTexture.release();
        }
        this.cameraTexture = new SurfaceTexture(this.oesTextureId);
    }
    
    /**
     * Sizes the output, starts the camera preview into cameraTexture, rebuilds the seven offscreen
     * framebuffers and the 2D display program, captures the view's EGL state, resizes gpuFilter,
     * makes a new FaceLayer and wakes waiters on surfaceLock. An incomplete framebuffer is
     * reported and thrown, leaving later slots unbuilt.
     */
    @Override
    @TargetApi(17)
    public final void onSurfaceChanged(final GL10 gl10, final int surfaceWidth, final int surfaceHeight) {
        // When the controller's mirrored flag is set, this one call is consumed: the flag is
        // cleared and the existing output size and buffers stay as they are.
        if (this.cameraController.mirrored) {
            this.cameraController.mirrored = false;
            return;
        }
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        // Clears to dark grey, 0.153 per channel, instead of the black set in onSurfaceCreated.
        GLES20.glClearColor(0.153f, 0.153f, 0.153f, 1.0f);
        GLES20.glDisable(2929);
        // Resets the start-up gate: previewData is dropped and the frame count goes back to 0, or
        // straight to 2 when a sticker config is active so onDrawFrame does not wait for new
        // frames.
        this.previewData = null;
        if (FilterSelection.lastStickerConfig != null) {
            this.previewFrameCount = 2;
        }
        else {
            this.previewFrameCount = 0;
        }
        final CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager != null) {
            cameraManager.setSelectionMode(FilterSelection.selType == 1);
            final CameraManager currentManager = CameraManager.getInstance();
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
            if (currentManager != null) {
                // Only when getCameraFacing returns 1 and a preview size is found is the output
                // fitted to the preview's aspect ratio; otherwise the output equals the surface.
                if (currentManager.getCameraFacing() == 1) {
                    final Camera.Size size = currentManager.findPreviewSize(currentManager.getPreviewWidth(), currentManager.getPreviewHeight());
                    if (size != null) {
                        final int width = size.width;
                        final int height = size.height;
                        final float n = width / (float)height;
                        // Non-16:9 preview; the float ratio is compared exactly, and 1280x720 or
                        // 1920x1080 give exactly 16/9. Example: 640x480 gives n ≈ 1.333; on a
                        // 1080x2160 surface 2160/1080 = 2 > 1.333, so outputHeight = 2160 and
                        // outputWidth = 2160 * 480 / 640 = 1620, wider than the surface.
                        if (n != 1.7777778f) {
                            if (surfaceHeight / (float)surfaceWidth > n) {
                                this.outputHeight = surfaceHeight;
                                this.outputWidth = surfaceHeight * height / width;
                            }
                            else {
                                this.outputHeight = surfaceWidth * width / height;
                                this.outputWidth = surfaceWidth;
                            }
                        }
                        else if (surfaceHeight / (float)surfaceWidth > 1.7777778f) {
                            this.outputHeight = surfaceHeight;
                            this.outputWidth = (int)Math.round(this.outputHeight * 0.5625);
                        }
                        else {
                            this.outputWidth = surfaceWidth;
                            this.outputHeight = (int)Math.round(this.outputWidth * 1.7777777777777777);
                        }
                    }
                    else {
                        this.outputWidth = surfaceWidth;
                        this.outputHeight = surfaceHeight;
                    }
                }
                else {
                    this.outputWidth = surfaceWidth;
                    this.outputHeight = surfaceHeight;
                }
            }
            else {
                this.outputWidth = surfaceWidth;
                this.outputHeight = surfaceHeight;
            }
            // The camera is pointed at cameraTexture with this renderer as preview callback, and
            // frame-available events come back to onFrameAvailable; both callbacks feed
            // previewFrameCount.
            cameraManager.startPreview(this.cameraTexture, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), this);
            this.cameraTexture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener)this);
        }
        final int outputWidth = this.outputWidth;
        final int outputHeight = this.outputHeight;
        // Old ring buffers are freed first so a resize does not leak them; each slot then gets an
        // output-sized texture with no initial data and a framebuffer using it as colour
        // attachment.
        this.releaseOffscreenBuffers();
        for (int i = 0; i < 7; ++i) {
            final int[] array = { 0 };
            GLES20.glGenTextures(1, array, 0);
            GlUtil.checkGlError("glGenTextures");
            this.textureIds[i] = array[0];
            GLES20.glBindTexture(3553, this.textureIds[i]);
            GlUtil.checkGlError("glBindTexture " + this.textureIds[i]);
            // Standard GL values: RGBA unsigned-byte storage, nearest minification, linear
            // magnification and clamp-to-edge in both directions.
            GLES20.glTexImage2D(3553, 0, 6408, outputWidth, outputHeight, 0, 6408, 5121, (Buffer)null);
            GLES20.glTexParameterf(3553, 10241, 9728.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GlUtil.checkGlError("glTexParameter");
            GLES20.glGenFramebuffers(1, array, 0);
            GlUtil.checkGlError("glGenFramebuffers");
            this.framebufferIds[i] = array[0];
            GLES20.glBindFramebuffer(36160, this.framebufferIds[i]);
            GlUtil.checkGlError("glBindFramebuffer " + this.framebufferIds[i]);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textureIds[i], 0);
            GlUtil.checkGlError("glFramebufferTexture2D");
            // 36053 is GL_FRAMEBUFFER_COMPLETE; any other status is reported with the size to
            // ImageLibrary and then thrown, which aborts the rest of this callback.
            final int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
            if (glCheckFramebufferStatus != 36053) {
                ImageLibrary.getInstance().reportFramebufferError(outputWidth, outputHeight, glCheckFramebufferStatus);
                throw new RuntimeException("Framebuffer not complete, status=" + glCheckFramebufferStatus + ", width = " + outputWidth + ", height = " + outputHeight);
            }
            GLES20.glBindFramebuffer(36160, 0);
            GlUtil.checkGlError("prepareFramebuffer done");
        }
        if (this.previewFrame != null) {
            // The 2D display program is recreated on each surface change; previewFrame draws a
            // ring texture to the screen and to the watermark surface.
            this.previewFrame.release(true);
        }
        this.previewFrame = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        // The view's display, context and draw surface are captured so the watermark path can
        // switch back to them. An earlier EglCore and its window surface are released, the view's
        // binding is made current again, and a new EglCore is created sharing the current context.
        if (CameraGlRenderer.hasEglContextApi) {
            this.eglDisplay = EGL14.eglGetCurrentDisplay();
            this.eglContext = EGL14.eglGetCurrentContext();
            this.eglSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            if (this.eglCore != null) {
                if (this.waterMarkRenderer != null) {
                    this.waterMarkRenderer.release();
                    this.waterMarkRenderer = null;
                }
                this.eglCore.release();
                EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
            }
            this.eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
        }
        // gpuFilter learns the output size here and again after each applyFilter; the viewport
        // covers the whole output, which can reach past the visible surface.
        GLES20.glUseProgram(this.gpuFilter.getProgram());
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        this.gpuFilter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
        (this.faceLayer = new FaceLayer()).surfaceChanged(this.outputWidth, this.outputHeight, this.surfaceWidth, this.surfaceHeight);
        // Wakes every thread waiting on surfaceLock once sizes, buffers and the face layer are
        // ready.
        synchronized (this.surfaceLock) {
            this.surfaceLock.notifyAll();
        }
        this.glRenderer = gl10.glGetString(7937);
    }
    
    /**
     * Each frame on the GL thread: optional camera texture swap, start-up gate, stats,
     * pendingTasks, camera latch, drawing, postDrawTasks, optional capture. Drawing goes straight
     * to the screen until a recorder, a watermark source or an earlier ring frame exists; then it
     * renders into a ring slot, shows that slot and feeds recorder and watermark from the ring.
     */
    @Override
    @TargetApi(17)
    public final void onDrawFrame(final GL10 gl10) {
        if (this.needSwitchTexture) {
            DebugLog.log("isNeedSwitchCameraSurfaceTexture " + this.needSwitchTexture);
            this.updateCameraSurfaceTexture();
        }
        // Start-up gate: while fewer than two preview frames have arrived, a call after
        // onSurfaceCreated just requests another render and returns; otherwise the GL thread
        // blocks on captureFrame until a camera callback notifies. An interrupt is logged and the
        // loop checks again.
        while (this.previewFrameCount < 2) {
            DebugLog.log("isFirstCameraOnDrawFrame " + this.firstFrameReady);
            if (this.firstFrameReady) {
                this.cameraController.requestRender();
                return;
            }
            synchronized (this.captureFrame) {
                try {
                    if (this.previewFrameCount < 2) {
                        this.captureFrame.wait();
                    }
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Cleared once frames are available, so a later drop of the count below 2, as after
        // onSurfaceChanged, blocks instead of looping on render requests.
        this.firstFrameReady = false;
        ++this.statsFrames;
        // statsStartTime is taken on the first frame and restarted after each reported rate;
        // statsFrames keeps counting until release resets it.
        if (this.statsStartTime == 0.0f) {
            this.statsStartTime = System.nanoTime();
        }
        long n = 0L;
        if (this.statsEnabled) {
            ++this.statsFrameCount;
            if (this.statsFrameCount == 100) {
                this.statsFrameCount = 0;
                final long nanoTime = System.nanoTime();
                // Example: 100 frames in 3.33e9 ns average 3.33e7 ns, so 1e9 / 3.33e7 ≈ 30 FPS; an
                // accumulated cost of 5e8 ns logs 5e8 / 100 / 1e6 = 5 ms per frame.
                Log.w("CameraGlRenderer", "[doFrame] FPS: " + CameraGlRenderer.fpsScale * 1000.0f / ((nanoTime - this.fpsStartNanos) / 100.0f));
                this.fpsStartNanos = nanoTime;
                Log.w("CameraGlRenderer", "fU API cost time avg : " + this.apiCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.apiCostNanos = 0L;
                Log.w("CameraGlRenderer", "filter onDraw cost time avg : " + this.filterCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.filterCostNanos = 0L;
                Log.w("CameraGlRenderer", "update face info cost time avg : " + this.faceCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.faceCostNanos = 0L;
                Log.w("CameraGlRenderer", "sticker onDraw cost time avg : " + this.stickerCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.stickerCostNanos = 0L;
                Log.w("CameraGlRenderer", "sticker record video cost time avg : " + this.recordCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.recordCostNanos = 0L;
                Log.w("CameraGlRenderer", "sticker onDrawFrame total cost time avg : " + this.totalCostNanos / 100.0f / CameraGlRenderer.fpsScale);
                this.totalCostNanos = 0L;
            }
            n = System.nanoTime();
        }
        // pendingTasks run before drawing, so decoded previews, filter swaps and setter changes
        // apply to this very frame.
        runQueued(this.pendingTasks);
        final float[] array = new float[16];
        // updateTexImage latches the newest camera image and makes getTimestamp current; the
        // transform matrix is read, but the passes below draw previewTexture, not the external
        // texture.
        if (this.cameraTexture != null) {
            this.cameraTexture.updateTexImage();
            this.cameraTexture.getTransformMatrix(array);
        }
        // Direct path: the filter draws into the current framebuffer, the screen, then the face
        // layer draws with target framebuffer 0.
        if (this.waterMarkSource == null && this.movieEncoder == null && !this.offscreenDrawing) {
            setupDrawState();
            this.updateFaceFilters();
            GLES20.glUseProgram(this.gpuFilter.getProgram());
            long nanoTime7 = 0L;
            if (this.statsEnabled) {
                nanoTime7 = System.nanoTime();
            }
            this.gpuFilter.onDraw(this.previewTexture, this.vertexBuffer, this.textureBuffer);
            if (this.statsEnabled) {
                this.filterCostNanos += System.nanoTime() - nanoTime7;
            }
            if (this.faceLayer != null && this.faceEnabled) {
                long nanoTime8 = 0L;
                if (this.statsEnabled) {
                    nanoTime8 = System.nanoTime();
                }
                this.faceLayer.onDraw(0);
                if (this.statsEnabled) {
                    this.stickerCostNanos += System.nanoTime() - nanoTime8;
                }
            }
        }
        else {
            // Reports the on-screen frame rate once, on the first ring frame, and restarts the
            // timer; later frames skip it because offscreenDrawing stays true.
            if (this.statsStartTime > 0.0f && !this.offscreenDrawing) {
                final float fps = CameraGlRenderer.fpsScale * 1000.0f / ((System.nanoTime() - this.statsStartTime) / this.statsFrames);
                ImageLibrary.getInstance().reportFps((int)fps, this.glRenderer, 0);
                this.statsStartTime = System.nanoTime();
            }
            // draw into a ring of 7 offscreen framebuffers, then show the result on screen
            ++this.offscreenFrameIndex;
            // Round-robin slot: 1 on the first ring frame, then 2 through 6, 0, 1 and so on.
            final int n3 = this.offscreenFrameIndex % 7;
            final int n4 = this.textureIds[n3];
            final int n5 = this.framebufferIds[n3];
            // The camera timestamp is stored against the texture about to be written so the
            // encoder can later stamp that texture with its capture time.
            this.textureTimestamps.put(n4, this.cameraTexture.getTimestamp());
            this.offscreenDrawing = true;
            GLES20.glBindFramebuffer(36160, n5);
            GlUtil.checkGlError("glBindFramebuffer");
            setupDrawState();
            this.updateFaceFilters();
            GLES20.glUseProgram(this.gpuFilter.getProgram());
            long nanoTime3 = 0L;
            if (this.statsEnabled) {
                nanoTime3 = System.nanoTime();
            }
            // gpuFilter is given the slot's framebuffer as its target before drawing, and the face
            // layer then draws into the same framebuffer.
            this.gpuFilter.setTargetFrameBuffer(n5);
            this.gpuFilter.onDraw(this.previewTexture, this.vertexBuffer, this.textureBuffer);
            if (this.statsEnabled) {
                this.filterCostNanos += System.nanoTime() - nanoTime3;
            }
            if (this.faceLayer != null && this.faceEnabled) {
                long nanoTime4 = 0L;
                if (this.statsEnabled) {
                    nanoTime4 = System.nanoTime();
                }
                this.faceLayer.onDraw(n5);
                if (this.statsEnabled) {
                    this.stickerCostNanos += System.nanoTime() - nanoTime4;
                }
            }
            // Back to the default framebuffer: the slot just written is drawn full screen with the
            // identity mvpMatrix.
            GLES20.glBindFramebuffer(36160, 0);
            setupDrawState();
            this.previewFrame.drawFrame(n4, this.mvpMatrix);
            // When the encoder reports status 2 it is started with the output file, preview and
            // save sizes, the current EGL context, the current camera timestamp and a listener
            // that forwards MediaCodec reports to ImageLibrary.
            if (this.movieEncoder != null && this.movieEncoder.checkRecordingStatus(2)) {
                this.movieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(this.movieFile, this.cameraController.getPreviewWidth(), this.cameraController.getPreviewHeight(), this.cameraController.getVideoSaveWidth(), this.cameraController.getVideoSaveHeight(), EGL14.eglGetCurrentContext(), this.cameraTexture.getTimestamp(), new TextureMovieEncoder.EncoderListener() {
                    @Override
                    public final void onQueryMediaCodecInfoDone(final int n) {
                        ImageLibrary.getInstance().reportMediaCodecInfo(n);
                    }
                    
                    @Override
                    public final void onMediaCodeConfigureFailed(final int n, final String s, final int n2, final int n3) {
                        ImageLibrary.getInstance().reportMediaCodecConfigureFailed(n, s, n2, n3);
                    }
                }), this.faceLayer);
            }
            long nanoTime5;
            if (this.movieEncoder != null && this.movieEncoder.checkRecordingStatus(1)) {
                nanoTime5 = 0L;
                if (this.statsEnabled) {
                    nanoTime5 = System.nanoTime();
                }
                // the encoder takes a texture written a few frames earlier
                int n6 = n3 + 3;
                if (n6 >= 7) {
                    n6 %= 7;
                }
                final int n7 = this.textureIds[n6];
                // A slot is sent only with a real texture id and a stored timestamp, so slots not
                // yet written are skipped.
                if (n7 > 0) {
                    final Long value = this.textureTimestamps.get(n7);
                    if (value != null) {
                        this.movieEncoder.setTextureId(n7);
                        this.movieEncoder.frameAvailable(value, this.mvpMatrix);
                    }
                }
                if (this.statsEnabled) {
                    this.recordCostNanos += System.nanoTime() - nanoTime5;
                }
            }
            else {
                nanoTime5 = 0L;
            }
            // Watermark path: the window surface over the encoder's input surface is created on
            // first use from eglCore, which shares the view's context, so ring texture n4 can be
            // drawn there.
            if (this.waterMarkSource != null && CameraGlRenderer.hasEglContextApi) {
                if (this.statsEnabled) {
                    nanoTime5 = System.nanoTime();
                }
                if (this.waterMarkRenderer == null) {
                    this.waterMarkRenderer = new WindowSurface(this.eglCore, this.waterMarkSource.getInputSurface(), false);
                }
                // glFinish makes sure the ring texture is fully rendered before the other surface
                // samples it.
                GLES20.glFinish();
                this.waterMarkRenderer.makeCurrent();
                setupDrawState();
                // The encoder surface is drawn at preview size, then the viewport goes back to the
                // output size for the view.
                GLES20.glViewport(0, 0, this.cameraController.getPreviewWidth(), this.cameraController.getPreviewHeight());
                this.previewFrame.drawFrame(n4, this.mvpMatrix);
                this.faceLayer.drawWaterMark();
                this.waterMarkRenderer.swapBuffers();
                this.waterMarkSource.frameAvailable();
                GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
                // The view's surface and context captured in onSurfaceChanged are made current
                // again so later GL calls and the view's buffer swap use them.
                EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
                if (this.statsEnabled) {
                    this.recordCostNanos += System.nanoTime() - nanoTime5;
                }
            }
        }
        // postDrawTasks run after drawing and before capture, so a recorder or watermark set here
        // is first used on the next frame.
        runQueued(this.postDrawTasks);
        // The pixels read are those of the frame just drawn, before GLSurfaceView swaps buffers.
        if (this.captureRequested) {
            this.readPixelsToBitmap();
            this.captureRequested = false;
        }
        if (this.imageCallback != null) {
            this.imageCallback.onCancelled();
        }
        if (this.statsEnabled) {
            this.totalCostNanos += System.nanoTime() - n;
        }
    }
    
    /**
     * Shared pass state: depth test (2929) and face culling (2884) off, blending (3042) on with
     * ONE and ONE_MINUS_SRC_ALPHA for premultiplied alpha, then colour, depth and stencil (17664)
     * cleared to opaque white.
     */
    private static void setupDrawState() {
        GLES20.glDisable(2929);
        GLES20.glDisable(2884);
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 771);
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(17664);
    }
    
    /**
     * Deletes each allocated ring texture and framebuffer and marks the slot -1, so a second call
     * or a call before allocation deletes nothing; GL errors from the deletes are cleared, not
     * thrown. The GL context must be current.
     */
    private void releaseOffscreenBuffers() {
        for (int i = 0; i < 7; ++i) {
            final int[] array = new int[1];
            if (this.textureIds[i] > 0) {
                array[0] = this.textureIds[i];
                GLES20.glDeleteTextures(1, array, 0);
                this.textureIds[i] = -1;
            }
            if (this.framebufferIds[i] > 0) {
                array[0] = this.framebufferIds[i];
                GLES20.glDeleteFramebuffers(1, array, 0);
                this.framebufferIds[i] = -1;
            }
            GlUtil.clearGlError("releaseFrameBuffer");
        }
    }
    
    /**
     * Also sets filterDirty so the next applyFilter rebuilds even for the same filter type.
     */
    public final void requestRedraw() {
        // A resumed preview runs again after a capture paused it.
        this.paused = false;
        this.redrawRequested = true;
        this.filterDirty = true;
    }
    
    /**
     * Stops the preview, releases the camera through CameraExecutor and frees GL and EGL objects,
     * so the GL context should be current on the calling thread. Before resetting timers it
     * reports the final rate: type 0 from statsFrames for on-screen drawing, type 1 from
     * offscreenFrameIndex once the ring was used.
     */
    public final void release() {
        if (this.videoDecoder != null) {
            this.videoDecoder.stopDecode();
            this.videoDecoder = null;
        }
        CameraManager.getInstance().stopPreview();
        this.previewFrameCount = 0;
        // Releasing the camera runs on CameraExecutor, after stopPreview has already been called
        // on this thread.
        CameraExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                CameraManager.getInstance().releaseCamera();
            }
        });
        this.previewData = null;
        this.frameCounter = 0;
        if (this.cameraTexture != null) {
            this.cameraTexture.release();
            this.cameraTexture = null;
        }
        this.releaseOffscreenBuffers();
        try {
            if (this.previewFrame != null) {
                this.previewFrame.release(true);
                this.previewFrame = null;
            }
        }
        catch (Exception ex) {}
        if (this.previewTexture != -1) {
            GLES20.glDeleteTextures(1, new int[] { this.previewTexture }, 0);
            this.previewTexture = -1;
        }
        if (this.pixelBuffer != null) {
            this.pixelBuffer.clear();
            this.pixelBuffer = null;
        }
        if (this.waterMarkRenderer != null) {
            this.waterMarkRenderer.release();
            this.waterMarkRenderer = null;
        }
        if (this.eglCore != null) {
            this.eglCore.makeNothingCurrent();
            this.eglCore.release();
            this.eglCore = null;
        }
        if (this.faceLayer != null) {
            this.faceLayer.surfaceDestroyed();
            this.faceLayer = null;
        }
        if (this.sharedState != null) {
            this.sharedState.stop(true);
            this.sharedState.quit();
            this.sharedState = null;
        }
        if (this.pendingTasks != null) {
            this.pendingTasks.clear();
        }
        if (this.postDrawTasks != null) {
            this.postDrawTasks.clear();
        }
        this.fpsStartNanos = 0L;
        this.apiCostNanos = 0L;
        this.filterCostNanos = 0L;
        this.stickerCostNanos = 0L;
        this.faceCostNanos = 0L;
        if (this.statsStartTime > 0.0f && !this.offscreenDrawing) {
            final float n2 = CameraGlRenderer.fpsScale * 1000.0f / ((System.nanoTime() - this.statsStartTime) / this.statsFrames);
            ImageLibrary.getInstance().reportFps((int)n2, this.glRenderer, 0);
        }
        else if (this.statsStartTime > 0.0f) {
            final float n3 = CameraGlRenderer.fpsScale * 1000.0f / ((System.nanoTime() - this.statsStartTime) / this.offscreenFrameIndex);
            ImageLibrary.getInstance().reportFps((int)n3, this.glRenderer, 1);
        }
        this.statsStartTime = 0.0f;
        this.statsFrames = 0.0f;
        this.offscreenFrameIndex = 0;
    }
    
    /**
     * Converts degrees to a Rotation; mirroring flips only horizontally and vertical flip is
     * always off. Zeroing the cached preview size makes the next decoded frame rebuild geometry
     * and previewMatrix.
     */
    public final void setRotation(final int n, final boolean mirrorFlag) {
        this.rotation = Rotation.fromInt(n);
        if (this.mirrorFlag = mirrorFlag) {
            this.flipVertical = false;
            this.flipHorizontal = true;
        }
        else {
            this.flipVertical = false;
            this.flipHorizontal = false;
        }
        this.previewWidth = 0;
        this.previewHeight = 0;
    }
    
    /**
     * Reads the current framebuffer at surface size as RGBA, flips the rows and hands an ARGB_8888
     * Bitmap to imageCallback; an OutOfMemoryError while allocating is turned into onFailure with
     * an IOException.
     */
    private void readPixelsToBitmap() {
        try {
            final int[] array = new int[this.surfaceWidth * this.surfaceHeight];
            final IntBuffer allocate = IntBuffer.allocate(this.surfaceWidth * this.surfaceHeight);
            GLES20.glReadPixels(0, 0, this.surfaceWidth, this.surfaceHeight, 6408, 5121, (Buffer)allocate);
            final int[] array2 = allocate.array();
            // flip rows vertically, GL reads bottom-up
            for (int i = 0; i < this.surfaceHeight; ++i) {
                for (int j = 0; j < this.surfaceWidth; ++j) {
                    // Row i from the bottom goes to row height - 1 - i from the top; with height
                    // 4, row 0 lands in row 3 and row 3 in row 0.
                    array[(this.surfaceHeight - i - 1) * this.surfaceWidth + j] = array2[i * this.surfaceWidth + j];
                }
            }
            allocate.clear();
            final Bitmap bitmap = Bitmap.createBitmap(this.surfaceWidth, this.surfaceHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(array));
            if (this.imageCallback != null) {
                this.imageCallback.onResult(bitmap);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            DebugLog.log("[onSurfaceCreated] OOM! Show error message to notify user reset device to use camera.");
            if (this.imageCallback != null) {
                this.imageCallback.onFailure(new IOException());
            }
        }
    }
    
    /**
     * Must run on the GL thread, as it creates and initializes filters. It makes filterManager
     * with live-preview defaults on first use, updates rotation, type and dark corner, builds a
     * new gpuFilter for the preview size (640x480 without a controller), sizes it to the output
     * and replays face values that arrived before a group existed.
     */
    final void applyFilter(final IFilterInfo filterInfo, final int filterType, final boolean filterChanged) {
        if (filterInfo == null) {
            return;
        }
        // Skips the rebuild when the info has the same type and no rebuild was forced; filterDirty
        // is consumed by the first call that passes.
        if (!this.filterDirty && this.filterInfo != null && filterInfo.getType() == this.filterInfo.getType()) {
            return;
        }
        if (this.filterDirty) {
            this.filterDirty = false;
        }
        this.filterType = filterType;
        this.filterInfo = filterInfo;
        this.filterId = this.filterInfo.getType();
        this.filterChanged = filterChanged;
        int previewWidth = 640;
        int previewHeight = 480;
        if (this.cameraController != null) {
            previewWidth = this.cameraController.getPreviewWidth();
            previewHeight = this.cameraController.getPreviewHeight();
        }
        if (this.filterManager == null) {
            (this.filterManager = new CameraFilterManager(AppContext.getContext())).setFilterType(this.filterId);
            this.filterManager.setFilterInfo(filterInfo);
            this.filterManager.setLivePreview(true);
            this.filterManager.setHighResolution(false);
            this.filterManager.setFaceDetectionEnabled(true);
            this.filterManager.setFaceShapingEnabled(true);
            this.filterManager.setCallback(new FilterCallback());
            // A face shaping level stored by setFaceBeauty before the manager existed is applied
            // here and cleared.
            if (this.pendingFilterId != -1) {
                this.filterManager.setFaceShapingLevel(this.pendingFilterId);
                this.pendingFilterId = -1;
            }
        }
        this.filterManager.setFrozen(this.cameraController != null && this.cameraController.isFrozen());
        this.filterManager.setRotation(this.rotation.asInt(), this.flipVertical, this.flipHorizontal);
        this.filterManager.setFilterType(this.filterId);
        this.filterManager.setFilterInfo(filterInfo);
        this.filterManager.setNeedsReload(false);
        if (filterType == 1) {
            this.filterManager.setDarkCornerEnabled(true);
        }
        else {
            this.filterManager.setDarkCornerEnabled(false);
        }
        // The old chain is destroyed before the new one is created.
        if (this.gpuFilter != null) {
            this.gpuFilter.destroy();
        }
        // Cloud filter infos are built from the info itself; other kinds use the manager's current
        // item, which setFilterInfo just updated.
        if (filterInfo instanceof CloudFilterInfo) {
            this.gpuFilter = this.filterManager.createFilter((CloudFilterInfo)filterInfo, previewWidth, previewHeight, this.filterManager.getFilterOptions(), false);
        }
        else {
            this.gpuFilter = this.filterManager.createFilter(this.filterManager.getCurrentFilterItem(), previewWidth, previewHeight, this.filterManager.getFilterOptions(), false);
        }
        // filterType 0 follows the manager's dark corner setting, 1 forces it on and any other
        // value forces it off; setDarkCorner passes 1 or 2.
        if (filterType == 0) {
            this.gpuFilter.setDarkCorner(this.filterManager.isDarkCornerEnabled());
        }
        else if (filterType == 1) {
            this.gpuFilter.setDarkCorner(true);
        }
        else {
            this.gpuFilter.setDarkCorner(false);
        }
        this.gpuFilter.ifNeedInit();
        GLES20.glUseProgram(this.gpuFilter.getProgram());
        this.gpuFilter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
        // Replays values held while gpuFilter was not a group. The big eye and liquify values are
        // cleared after use; the thin face value stays set and is applied again on each
        // applyFilter.
        if (this.pendingBigEyeScale != -1.0f) {
            this.applyBigEyeScale(this.pendingBigEyeScale);
            this.pendingBigEyeScale = -1.0f;
        }
        if (this.pendingThinFaceScale != -1.0f) {
            this.applyThinFaceScale(this.pendingThinFaceScale);
        }
        if (this.pendingFaceLiquify != null) {
            this.applyFaceLiquify(this.pendingFaceLiquify);
            this.pendingFaceLiquify = null;
        }
    }
    
    /**
     * Runs every frame before the filter draws. With a non-zero face shaping level it gets control
     * points per face from FaceLayer, converts each head rectangle to fractions of the surface
     * size, and copies that face's points and radii into the big eye, thin face and effect face
     * filters of the group. Face point overlays are updated separately.
     */
    private void updateFaceFilters() {
        if (this.faceLayer == null || this.filterManager == null) {
            return;
        }
        if (this.filterManager.getFaceShapingLevel() != 0) {
            final FaceLayer.FaceShapingControlPoints[] multipleFaceShapingControlPoints = this.faceLayer.getMultipleFaceShapingControlPoints(CameraManager.getInstance().getCameraFacing(), this.mirrorFlag);
            for (int i = 0; i < multipleFaceShapingControlPoints.length; ++i) {
                final FaceLayer.FaceShapingControlPoints faceShapingControlPoints = multipleFaceShapingControlPoints[i];
                // normalize the head rectangle to the surface size for the current orientation
                if (this.mirrorFlag) {
                    if (this.rotation == Rotation.ROTATION_270) {
                        final float left = faceShapingControlPoints.headRectF.left;
                        faceShapingControlPoints.headRectF.left = faceShapingControlPoints.headRectF.top / this.surfaceHeight;
                        faceShapingControlPoints.headRectF.top = faceShapingControlPoints.headRectF.bottom / this.surfaceHeight;
                        faceShapingControlPoints.headRectF.bottom = faceShapingControlPoints.headRectF.right / this.surfaceWidth;
                        faceShapingControlPoints.headRectF.right = left / this.surfaceWidth;
                    }
                    else if (this.rotation == Rotation.ROTATION_90) {
                        faceShapingControlPoints.headRectF.top = (this.surfaceHeight - faceShapingControlPoints.headRectF.top) / this.surfaceHeight;
                        faceShapingControlPoints.headRectF.right = (this.surfaceWidth - faceShapingControlPoints.headRectF.right) / this.surfaceWidth;
                        final float bottom = faceShapingControlPoints.headRectF.bottom;
                        faceShapingControlPoints.headRectF.bottom = (this.surfaceWidth - faceShapingControlPoints.headRectF.left) / this.surfaceWidth;
                        faceShapingControlPoints.headRectF.left = (this.surfaceHeight - bottom) / this.surfaceHeight;
                    }
                }
                else {
                    final float left2 = faceShapingControlPoints.headRectF.left;
                    faceShapingControlPoints.headRectF.left = (this.surfaceHeight - faceShapingControlPoints.headRectF.bottom) / this.surfaceHeight;
                    faceShapingControlPoints.headRectF.top = (this.surfaceHeight - faceShapingControlPoints.headRectF.top) / this.surfaceHeight;
                    faceShapingControlPoints.headRectF.bottom = faceShapingControlPoints.headRectF.right / this.surfaceWidth;
                    faceShapingControlPoints.headRectF.right = left2 / this.surfaceWidth;
                }
                final PointF leftEyeCenter = faceShapingControlPoints.leftEyeCenter;
                final PointF rightEyeCenter = faceShapingControlPoints.rightEyeCenter;
                final float bigEyeEffectRadius = faceShapingControlPoints.bigEyeEffectRadius;
                final float[] thinFaceContourPoints1 = faceShapingControlPoints.thinFaceContourPoints1;
                // Face i owns a slice of each packed array: contour values [8i, 8i+8), jaw values
                // [4i, 4i+4), horizontal radii [4i, 4i+4) and the vertical radius at [i]. For i =
                // 1 that is contour 8 to 15 and jaw 4 to 7.
                final int n = i * 4 * 2;
                final int n2 = (i + 1) * 4 * 2;
                final float[] array = Arrays.copyOfRange(thinFaceContourPoints1, n, n2);
                final float[] array2 = Arrays.copyOfRange(faceShapingControlPoints.thinFaceContourPoints2, n, n2);
                final float thinFaceEffectRadius = faceShapingControlPoints.thinFaceEffectRadius;
                final float[] array3 = Arrays.copyOfRange(faceShapingControlPoints.effectFaceContourPoints1, n, n2);
                final float[] array4 = Arrays.copyOfRange(faceShapingControlPoints.effectFaceContourPoints2, n, n2);
                final float[] array5 = Arrays.copyOfRange(faceShapingControlPoints.effectFaceJawPoints, i * 2 * 2, (i + 1) * 2 * 2);
                final boolean hasFace = faceShapingControlPoints.hasFace;
                final float[] array6 = Arrays.copyOfRange(faceShapingControlPoints.effectFaceHorizontalBaseRadius, i * 4, (i + 1) * 4);
                final float n3 = faceShapingControlPoints.effectFaceVerticalBaseRadius[i];
                final RectF headRectF = faceShapingControlPoints.headRectF;
                final float degree = faceShapingControlPoints.degree;
                // A filter is told face count i + 1 when it receives data for face i, so the count
                // follows the loop; big eye and effect face filters skip that call when eye
                // centres are missing or hasFace is false.
                if (this.gpuFilter != null && this.gpuFilter instanceof GPUImageFilterGroup) {
                    final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
                    for (int j = 0; j < filters.size(); ++j) {
                        final GPUImageFilter gpuImageFilter = filters.get(j);
                        if (!(gpuImageFilter instanceof GPUImageBigEyeFilter)) {
                            if (gpuImageFilter instanceof GPUImageThinFaceFilter) {
                                final GPUImageThinFaceFilter gpuImageThinFaceFilter = (GPUImageThinFaceFilter)gpuImageFilter;
                                final float[] array7 = new float[8];
                                final float[] array8 = new float[8];
                                for (int k = 0; k < 8; ++k) {
                                    array7[k] = array[k];
                                    array8[k] = array2[k];
                                }
                                gpuImageThinFaceFilter.setFaceCount(i + 1);
                                gpuImageThinFaceFilter.setRightContourPoints(i, array7);
                                gpuImageThinFaceFilter.setLeftContourPoints(i, array8);
                                gpuImageThinFaceFilter.setRadius(i, thinFaceEffectRadius);
                                gpuImageThinFaceFilter.setHeadPoints(i, headRectF);
                            }
                            else if (gpuImageFilter instanceof GPUImageEffectFaceFilter) {
                                final GPUImageEffectFaceFilter gpuImageEffectFaceFilter = (GPUImageEffectFaceFilter)gpuImageFilter;
                                gpuImageEffectFaceFilter.setRightContourPoints(i, Arrays.copyOf(array3, array3.length));
                                gpuImageEffectFaceFilter.setLeftContourPoints(i, Arrays.copyOf(array4, array4.length));
                                gpuImageEffectFaceFilter.setJawPoints(i, Arrays.copyOf(array5, array5.length));
                                // With no face, or no manager, the effect face radii are zeroed so
                                // the warp has no reach for this face; otherwise base radii and
                                // the manager's liquify list are set.
                                if (!hasFace || this.filterManager == null) {
                                    for (int l = 0; l < 4; ++l) {
                                        gpuImageEffectFaceFilter.setRadiusForFaceHorizontal(i, l, 0.0f);
                                    }
                                    gpuImageEffectFaceFilter.setRadiusForFaceVertical(i, 0.0f);
                                }
                                else {
                                    gpuImageEffectFaceFilter.setFaceCount(i + 1);
                                    for (int n4 = 0; n4 < 4; ++n4) {
                                        gpuImageEffectFaceFilter.setBaseRadiusForFaceHorizontal(i, n4, array6[n4]);
                                    }
                                    gpuImageEffectFaceFilter.setBaseRadiusForFaceVertical(i, n3);
                                    gpuImageEffectFaceFilter.setFaceLiquifyList(this.filterManager.getFaceLiquifyList());
                                }
                                gpuImageEffectFaceFilter.setFaceDegree(i, degree);
                            }
                            else {
                                continue;
                            }
                        }
                        else {
                            final GPUImageBigEyeFilter gpuImageBigEyeFilter = (GPUImageBigEyeFilter)gpuImageFilter;
                            // Missing eye centres are replaced by (0, 0) points so the filter is
                            // not left with positions from an earlier frame.
                            if (leftEyeCenter != null && rightEyeCenter != null) {
                                gpuImageBigEyeFilter.setFaceCount(i + 1);
                                gpuImageBigEyeFilter.setLeftCenter(i, leftEyeCenter);
                                gpuImageBigEyeFilter.setRightCenter(i, rightEyeCenter);
                                gpuImageBigEyeFilter.setRadius(i, bigEyeEffectRadius);
                                gpuImageBigEyeFilter.updateEyePoints();
                            }
                            else {
                                gpuImageBigEyeFilter.setLeftCenter(i, new PointF(0.0f, 0.0f));
                                gpuImageBigEyeFilter.setRightCenter(i, new PointF(0.0f, 0.0f));
                                gpuImageBigEyeFilter.updateEyePoints();
                            }
                        }
                    }
                }
            }
        }
        // Runs even when face shaping is off; pushes raw face points and rectangle points to any
        // point or rectangle overlay filter.
        if (this.filterManager.isFacePointsVisible()) {
            this.applyFacePoints(this.faceLayer.getFacePoints());
            this.setFaceRectPoints(this.faceLayer.getFaceRectPoints());
        }
    }
    
    /**
     * Only filters inside a GPUImageFilterGroup are searched; a single filter that is not a group
     * never receives points.
     */
    private void applyFacePoints(final float[] facePoints) {
        if (this.gpuFilter == null || !(this.gpuFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
        for (int i = 0; i < filters.size(); ++i) {
            final GPUImageFilter gpuImageFilter = filters.get(i);
            if (gpuImageFilter instanceof GPUImageFacePointsFilter) {
                ((GPUImageFacePointsFilter)gpuImageFilter).setFacePoints(facePoints);
            }
        }
    }
    
    /**
     * Same search as applyFacePoints, for rectangle overlay filters.
     */
    private void setFaceRectPoints(final float[] facePoints) {
        if (this.gpuFilter == null || !(this.gpuFilter instanceof GPUImageFilterGroup)) {
            return;
        }
        final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
        for (int i = 0; i < filters.size(); ++i) {
            final GPUImageFilter gpuImageFilter = filters.get(i);
            if (gpuImageFilter instanceof GPUImageFaceRectFilter) {
                ((GPUImageFaceRectFilter)gpuImageFilter).setFacePoints(facePoints);
            }
        }
    }
    
    /**
     * Runs on the GL thread when queued by setBigEyeScale. With a group, each big eye filter gets
     * the scale and the manager records it; a group without such a filter drops the value. Without
     * a group the value waits for applyFilter.
     */
    public final void applyBigEyeScale(final float n) {
        if (this.gpuFilter != null && this.gpuFilter instanceof GPUImageFilterGroup) {
            final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
            for (int i = 0; i < filters.size(); ++i) {
                final GPUImageFilter gpuImageFilter = filters.get(i);
                if (gpuImageFilter instanceof GPUImageBigEyeFilter) {
                    if (this.filterManager != null) {
                        this.filterManager.setBigEyeScale(n);
                    }
                    ((GPUImageBigEyeFilter)gpuImageFilter).setScale(n);
                }
            }
        }
        else {
            this.pendingBigEyeScale = n;
        }
    }
    
    /**
     * Same pattern for thin face filters, passing true as the first setScale argument; an already
     * pending value is overwritten with the new one so applyFilter replays the latest.
     */
    public final void applyThinFaceScale(final float n) {
        if (this.gpuFilter != null && this.gpuFilter instanceof GPUImageFilterGroup) {
            if (this.pendingThinFaceScale != -1.0f) {
                this.pendingThinFaceScale = n;
            }
            final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
            for (int i = 0; i < filters.size(); ++i) {
                final GPUImageFilter gpuImageFilter = filters.get(i);
                if (gpuImageFilter instanceof GPUImageThinFaceFilter) {
                    if (this.filterManager != null) {
                        this.filterManager.setThinFaceScale(n);
                    }
                    ((GPUImageThinFaceFilter)gpuImageFilter).setScale(true, n);
                }
            }
        }
        else {
            this.pendingThinFaceScale = n;
        }
    }
    
    /**
     * Same pattern for effect face filters and their liquify list; a list held while no group
     * exists is replayed by applyFilter and then cleared.
     */
    public final void applyFaceLiquify(final List<FaceLiquify> faceLiquifyList) {
        if (this.gpuFilter != null && this.gpuFilter instanceof GPUImageFilterGroup) {
            final List<GPUImageFilter> filters = ((GPUImageFilterGroup)this.gpuFilter).getFilters();
            for (int i = 0; i < filters.size(); ++i) {
                final GPUImageFilter gpuImageFilter = filters.get(i);
                if (gpuImageFilter instanceof GPUImageEffectFaceFilter) {
                    if (this.filterManager != null) {
                        this.filterManager.setFaceLiquifyList(faceLiquifyList);
                    }
                    ((GPUImageEffectFaceFilter)gpuImageFilter).setFaceLiquifyList(faceLiquifyList);
                }
            }
        }
        else {
            this.pendingFaceLiquify = faceLiquifyList;
        }
    }
    
    /**
     * Records the requested face shaping state and count; faceShapingOverride becomes true on
     * every call, whatever value is passed.
     */
    public final void applyFaceShaping(final boolean faceShapingOverride, final int mirrorCount) {
        this.faceShapingOverride = true;
        this.faceShapingValue = faceShapingOverride;
        this.mirrorCount = mirrorCount;
    }
    
    public final void setFaceEnabled(final boolean faceEnabled) {
        this.faceEnabled = faceEnabled;
    }
    
    /**
     * Drains the queue while holding its lock, so producers wait until the drain ends; a task that
     * adds to the same queue from this thread runs in the same drain, since Java locks are
     * re-entrant.
     */
    private static void runQueued(final Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }
    
    /**
     * Adds a task for the start of the next onDrawFrame; onPreviewFrame also uses it from the
     * camera thread.
     */
    private void queueEvent(final Runnable runnable) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(runnable);
        }
    }
    
    /**
     * Adds a task for the end of the next onDrawFrame, after drawing.
     */
    private void queueOnFrame(final Runnable runnable) {
        synchronized (this.postDrawTasks) {
            this.postDrawTasks.add(runnable);
        }
    }
    
    public final int getSurfaceHeight() {
        return this.surfaceHeight;
    }
    
    public final void setCallback(final CaptureResultListener imageCallback) {
        this.imageCallback = imageCallback;
    }
    
    public final MediaAudioPlayer getSharedState() {
        return this.sharedState;
    }
    
    /**
     * handler is assigned on the GL thread at the next frame, not at once.
     */
    public final void setHandler(final Handler handler) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.handler = handler;
            }
        });
    }
    
    /**
     * Returns the manager's current info, or null until the first applyFilter has created the
     * manager.
     */
    public final IFilterInfo getFilterInfo() {
        if (this.filterManager != null) {
            return this.filterManager.getFilterInfo();
        }
        return null;
    }
    
    /**
     * Removes any filter task still waiting, so when several calls arrive between frames only the
     * last is built; removing a task that already ran does nothing.
     */
    public final void setFilter(final IFilterInfo IFilterInfo, final int n) {
        if (this.pendingFilterTask != null) {
            synchronized (this.pendingTasks) {
                this.pendingTasks.remove(this.pendingFilterTask);
            }
        }
        this.queueEvent(this.pendingFilterTask = new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.applyFilter(IFilterInfo, n, false);
            }
        });
    }
    
    /**
     * n is a percentage that becomes the blend mix. For example, 25 gives 0.25. Nothing
     * happens before the filter manager exists.
     */
    public final void setFilterMix(final int n) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (CameraGlRenderer.this.filterManager != null) {
                    CameraGlRenderer.this.filterManager.setIntensity(n);
                    // The manager keeps the raw percentage, while only alpha blend filters inside
                    // a group get the mix.
                    if (CameraGlRenderer.this.gpuFilter != null && CameraGlRenderer.this.gpuFilter instanceof GPUImageFilterGroup) {
                        final List<GPUImageFilter> filters = ((GPUImageFilterGroup)CameraGlRenderer.this.gpuFilter).getFilters();
                        for (int i = 0; i < filters.size(); ++i) {
                            final GPUImageFilter gpuImageFilter = filters.get(i);
                            if (gpuImageFilter instanceof GPUImageAlphaBlendFilter) {
                                ((GPUImageAlphaBlendFilter)gpuImageFilter).setMix(n / 100.0f);
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Marks the filter dirty so the next applyFilter rebuilds even for the same type; the level
     * goes to the manager when it differs, or waits in pendingFilterId until applyFilter creates
     * one. It does not rebuild the filter itself.
     */
    public final void setFaceBeauty(final int n) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.filterDirty = true;
                if (CameraGlRenderer.this.filterManager != null && CameraGlRenderer.this.filterManager.getFaceShapingLevel() != n) {
                    CameraGlRenderer.this.filterManager.setFaceShapingLevel(n);
                }
                else if (CameraGlRenderer.this.filterManager == null) {
                    CameraGlRenderer.this.pendingFilterId = n;
                }
            }
        });
    }
    
    /**
     * Queued so the scale is applied on the GL thread at the start of the next frame.
     */
    public final void setBigEyeScale(final float n) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.applyBigEyeScale(n);
            }
        });
    }
    
    /**
     * Queued for the GL thread, like setBigEyeScale.
     */
    public final void setThinFaceScale(final float n) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.applyThinFaceScale(n);
            }
        });
    }
    
    /**
     * Queued for the GL thread; the list is passed as given to the filters and the manager.
     */
    public final void setFaceLiquifyList(final List<FaceLiquify> list) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.applyFaceLiquify(list);
            }
        });
    }
    
    /**
     * Rebuilds the current filter with dark corner on (type 1) or off (type 2); filterDirty makes
     * applyFilter skip its same-type check. Without a manager only the flag is set.
     */
    public final void setDarkCorner(final boolean b) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.filterDirty = true;
                if (CameraGlRenderer.this.filterManager != null) {
                    CameraGlRenderer.this.filterManager.setDarkCornerEnabled(b);
                    CameraGlRenderer.this.applyFilter(CameraGlRenderer.this.filterManager.getFilterInfo(), b ? 1 : 2, false);
                }
            }
        });
    }
    
    /**
     * Capture sequence: paused stops preview-driven renders, the queued task sets captureRequested
     * at the start of the forced render, and that frame reads its pixels at the end. requestRedraw
     * ends the pause.
     */
    public final void pause() {
        this.paused = true;
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.captureRequested = true;
            }
        });
        this.cameraController.requestRender();
    }
    
    /**
     * Applied after the next frame's drawing. A null source releases the encoder window surface;
     * either way the face layer rebuilds its watermark for the current orientation.
     */
    public final void setWaterMark(final VideoEncoder waterMarkSource) {
        this.queueOnFrame(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.waterMarkSource = waterMarkSource;
                if (CameraGlRenderer.this.waterMarkSource == null && CameraGlRenderer.this.waterMarkRenderer != null) {
                    CameraGlRenderer.this.waterMarkRenderer.release();
                    CameraGlRenderer.this.waterMarkRenderer = null;
                }
                if (CameraGlRenderer.this.faceLayer != null) {
                    CameraGlRenderer.this.faceLayer.createFaceWaterMark(OrientationDetector.orientation);
                }
            }
        });
    }
    
    /**
     * Encoder and file are stored after the next frame's drawing; onDrawFrame starts the encoder
     * once it reports status 2.
     */
    public final void startRecording(final TextureMovieEncoder movieEncoder, final File movieFile) {
        this.queueOnFrame(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.movieEncoder = movieEncoder;
                CameraGlRenderer.this.movieFile = movieFile;
                if (CameraGlRenderer.this.faceLayer != null) {
                    CameraGlRenderer.this.faceLayer.createFaceWaterMark(OrientationDetector.orientation);
                }
            }
        });
    }
    
    /**
     * Queued for the GL thread like the other face setters.
     */
    public final void setFaceShaping(final boolean b, final int n) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.applyFaceShaping(b, n);
            }
        });
    }
    
    /**
     * Queued, so the face layer is shown or hidden from the next frame on.
     */
    public final void setFaceEffectEnabled(final boolean b) {
        this.queueEvent(new Runnable() {
            @Override
            public final void run() {
                CameraGlRenderer.this.setFaceEnabled(b);
            }
        });
    }
    
    /**
     * Called when the camera writes into cameraTexture: clears any redraw request and, like
     * onPreviewFrame, counts up to ten start-up frames and wakes a waiting onDrawFrame. It does
     * not request a render itself.
     */
    @Override
    public final void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        if (this.redrawRequested) {
            this.redrawRequested = false;
        }
        if (this.previewFrameCount < 10) {
            synchronized (this.captureFrame) {
                ++this.previewFrameCount;
                this.captureFrame.notify();
            }
        }
    }
}
