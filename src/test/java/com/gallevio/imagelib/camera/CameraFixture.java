package com.gallevio.imagelib.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.face.FaceStickerBaseHandler;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A CameraController bound to a CameraGLView in an activity, as the camera screen joins them,
 * with Robolectric's camera reporting a phone's two cameras, and the steps Android takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraFixture {
    static final int BACK = 0;
    static final int FRONT = 1;

    ActivityController<Activity> activity;
    CameraGLView view;
    CameraController controller;
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Message> hostMessages = new CopyOnWriteArrayList<>();
    Bitmap captured;

    /** Both cameras, as a phone reports them: sensor orientation, preview and video sizes, zoom. */
    static void giveCameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(FRONT, front);
        for (int id : new int[]{BACK, FRONT}) {
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            shadowOf(params).addSupportedPreviewSize(1280, 720);
            shadowOf(params).addSupportedPreviewSize(640, 480);
            shadowOf(params).setMaxNumFocusAreas(1);
            shadowOf(params).setMaxNumMeteringAreas(1);
            shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_TORCH);
            params.set("video-size-values", "1920x1080,1280x720,640x480");
            params.set("zoom-supported", "true");
            params.set("max-zoom", "30");
            camera.setParameters(params);
            camera.release();
        }
    }

    static void giveGlEs2(Context context) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    @Before
    public void setUp() {
        giveCameras();
        ReflectionHelpers.setStaticField(CameraManager.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup();
        Activity a = activity.get();
        giveGlEs2(a);
        RelativeLayout root = new RelativeLayout(a);
        view = new CameraGLView(a, null);
        root.addView(view, new RelativeLayout.LayoutParams(1080, 1920));
        a.setContentView(root);
        ShadowLooper.idleMainLooper();
        controller = new CameraController(a);
        controller.bindView(view);
        controller.setPreviewHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                hostMessages.add(Message.obtain(msg));
            }
        });
        controller.setReadyCallback(controllerListener());
    }

    /** Notes what a camera screen's listener hears. */
    CaptureResultListener controllerListener() {
        return new CaptureResultListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onResult(Bitmap b) {
                captured = b;
                events.add("result");
            }

            @Override
            public void onFailure(Throwable t) {
                events.add("failure " + t.getClass().getSimpleName());
            }

            @Override
            public void onCancelled() {
                events.add("frame");
            }
        };
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        CameraManager.getInstance().releaseCamera();
    }

    /** Waits until the render thread has handled everything sent to it so far. */
    void syncRenderThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.renderHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** What Android does when the view's surface appears, 360 x 640 to keep captures small. */
    void showSurface() throws InterruptedException {
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 360, 640);
        syncRenderThread();
    }

    /** What Android does when the hidden view's surface goes. */
    void hideSurface() throws InterruptedException {
        view.surfaceDestroyed(view.getHolder());
        syncRenderThread();
        // the camera is released in the background: wait for it
        CountDownLatch released = new CountDownLatch(1);
        CameraExecutor.execute(released::countDown);
        assertTrue(released.await(5, TimeUnit.SECONDS));
    }

    CameraRenderThread renderThread() {
        return ReflectionHelpers.getField(view, "renderer");
    }

    <T> T filterOf(Class<T> type) {
        for (GPUImageFilter filter : renderThread().activeFilter.getFilters()) {
            if (type.isInstance(filter)) {
                return type.cast(filter);
            }
        }
        return null;
    }

    /** One face of the tracker's kind, eyes 100 px apart, in the preview frame's pixels. */
    void trackOneFace(boolean mouthOpen) throws InterruptedException {
        awaitFacesTaken();
        CameraRenderThread thread = renderThread();
        synchronized (thread.facePoints) {
            for (int id = 0; id < 106; id++) {
                int slot = FaceStickerBaseHandler.convertPoint[id];
                thread.facePoints[0][slot * 2] = 360 + (id % 11) * 10;
                thread.facePoints[0][slot * 2 + 1] = 640 + (id % 7) * 10;
            }
            // nose, mouth corners and the mouth's centre, which drops when the mouth opens
            setPoint(thread.facePoints[0], 99, 700, 400);
            setPoint(thread.facePoints[0], 88, 680, 420);
            setPoint(thread.facePoints[0], 92, 720, 420);
            setPoint(thread.facePoints[0], 101, 700, mouthOpen ? 480 : 425);
            thread.eyeCenters[0] = new float[]{540, 260, 740, 460};
            thread.faceMatrices[0] = new float[]{0, 0, 0, 1};
            thread.frameCounter = 1;
            thread.faceDetected = true;
        }
    }

    /** The tracker keeps each key point as (y, x) at its 75-point slot. */
    static void setPoint(float[] points, int keyPoint, float x, float y) {
        int slot = FaceStickerBaseHandler.convertPoint[keyPoint];
        points[slot * 2] = y;
        points[slot * 2 + 1] = x;
    }

    void noFace() throws InterruptedException {
        awaitFacesTaken();
        CameraRenderThread thread = renderThread();
        synchronized (thread.facePoints) {
            thread.frameCounter = 0;
            thread.faceDetected = true;
        }
    }

    /** Waits up to 5 s for a condition that another thread makes true. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the detection thread has taken the faces last tracked. */
    void awaitFacesTaken() throws InterruptedException {
        for (int i = 0; i < 200 && renderThread().faceDetected; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    /** Lets the detection thread take the faces and the host get its messages. */
    List<Integer> hostMessagesAfterDetection() throws InterruptedException {
        awaitFacesTaken();
        ShadowLooper.idleMainLooper();
        List<Integer> codes = new java.util.ArrayList<>();
        for (Message m : hostMessages) {
            codes.add(m.what);
        }
        return codes;
    }

    Camera openedCamera() {
        return ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
    }

    /** One NV21 camera frame of the preview size, mid grey, delivered as the camera does. */
    void deliverFrame() throws InterruptedException {
        Camera.Size size = openedCamera().getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(openedCamera()).invokePreviewCallback(frame);
        syncRenderThread();
        syncRenderThread();
    }
}
