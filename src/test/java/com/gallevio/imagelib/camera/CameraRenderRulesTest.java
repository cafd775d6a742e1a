/*
 * Checks the camera render rules through the shared CameraFixture. It covers how the video size
 * listener snaps and turns sizes, how a tap becomes a focus area in camera coordinates, how the
 * preview matrix fills the output, how a missing camera is reported, which face messages reach the
 * host, how device orientation scales the thin-face pull, and which sticker handler the face layer
 * gets. Most tests bring up a surface, then drive the camera manager, controller or render thread
 * directly and read private state back with ReflectionHelpers. Render-thread state is read only
 * after syncRenderThread, so that work posted to that thread has already run.
 */
package com.gallevio.imagelib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.gallevio.imagelib.filter.filterinfo.LocalFilterInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.face.FaceStickerHandler;
import jp.co.cyberagent.android.gpuimage.face.FreeCropFaceStickerHandler;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/** The rules the camera jobs rest on: sizes, focus areas, failures, face messages, orientation. */
public class CameraRenderRulesTest extends CameraFixture {

    /**
     * Reads the camera manager singleton's private size listener by reflection, so a test can
     * report a new preview size as the camera would.
     */
    VideoSizeCallback sizeListener() {
        return ReflectionHelpers.getField(CameraManager.getInstance(), "videoSizeListener");
    }

    @Test
    public void videoSizeSnapsToTheWidestSupportedSizeOfItsShapeAndTurnsWithTheSensor() throws Exception {
        showSurface();
        // 960 x 540 is 16:9 but not offered: the widest 16:9 video size is taken
        sizeListener().onSizeChanged(960, 540, 90);
        // The 1920 x 1080 size at a 90 degree sensor comes back as 1080 x 1920: the render thread
        // takes the rotation, and the view's width and height are swapped.
        assertEquals(Rotation.ROTATION_90, renderThread().rotation);
        assertEquals(1080, view.getVideoWidth());
        assertEquals(1920, view.getVideoHeight());

        // an offered size stays; a sensor at 180 keeps width and height as they are
        sizeListener().onSizeChanged(640, 480, 180);
        assertEquals(640, view.getVideoWidth());
        assertEquals(480, view.getVideoHeight());

        // a shape that no video size has stays as given
        sizeListener().onSizeChanged(1000, 700, 0);
        assertEquals(1000, view.getVideoWidth());
        assertEquals(700, view.getVideoHeight());
    }

    @Test
    public void focusAreaFollowsTheTapAndStaysInsideTheCameraRange() throws Exception {
        showSurface();
        float w = view.getWidth();
        float h = view.getHeight();
        // A tap a quarter of the way in from the left and top. Focus areas use -1000..1000 on each
        // axis, so a quarter of the view maps to -1000 + 0.25 * 2000 = -500, which the flips turn
        // into +500. That gives the 100-wide area centred at 500, 500.
        controller.focusAt(w / 4, h / 4);
        // the front camera's axes: view y (flipped) to x, view x (flipped) to y
        assertEquals(new Rect(450, 450, 550, 550), focusArea());

        // A tap at the bottom left corner: the area stays 100 wide and still lies inside the
        // -1000..1000 range, ending at 1000 on y.
        controller.focusAt(0, h);
        assertEquals(new Rect(-950, 900, -850, 1000), focusArea());
    }

    @Test
    public void previewMatrixFillsATallOutputWithTheTurnedBackCameraFrame() throws Exception {
        // Switching leaves the front camera of the other tests; the frame of the camera now in use
        // is turned by 90 degrees.
        controller.switchCamera();
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        // A tall 360 x 800 surface: the preview rectangle mapped through the matrix must cover it
        // exactly, with no margin and no overflow.
        view.surfaceChanged(holder, 0, 360, 800);
        syncRenderThread();
        deliverFrame();
        CameraRenderThread thread = renderThread();
        assertEquals(Rotation.ROTATION_90, thread.rotation);
        RectF frame = new RectF(0, 0, thread.previewWidth, thread.previewHeight);
        thread.previewMatrix.mapRect(frame);
        assertEquals(new RectF(0, 0, 360, 800), frame);
    }

    Rect focusArea() {
        Camera camera = openedCamera();
        return camera.getParameters().getFocusAreas().get(0).rect;
    }

    @Test
    public void noCameraReachesTheScreenAsAFailureAndNothingPreviews() throws Exception {
        // With no cameras registered, opening fails. The fixture's events record the failure with
        // its exception type, and the controller reports no preview, no focus lock and no zoom.
        ShadowCamera.clearCameraInfo();
        showSurface();
        assertTrue(events.contains("failure IOException"));
        assertFalse(controller.isPreviewing());
        assertFalse(controller.isFocusLocked());
        assertFalse(controller.isZoomSupported());
    }

    @Test
    public void faceCountIsSentOnChangeAndMouthPromptsOncePerSticker() throws Exception {
        showSurface();
        // With a mouth-open sticker at face level 9, two frames with a closed mouth give the
        // face-count code first and then only the mouth prompt code.
        FilterSelection.filterSource = "mouth_open";
        controller.setFaceLevel(9);
        trackOneFace(false);
        trackOneFace(false);
        List<Integer> closed = hostMessagesAfterDetection();
        assertEquals(4097, (int) closed.get(0));
        assertTrue(closed.subList(1, closed.size()).stream().allMatch(code -> code == 4101));
        // Two frames with the mouth open add just one message, so the open-mouth code is sent
        // once, not once per frame.
        trackOneFace(true);
        trackOneFace(true);
        List<Integer> opened = hostMessagesAfterDetection();
        assertEquals(closed.size() + 1, opened.size());
        assertEquals(4102, (int) opened.get(opened.size() - 1));

        // a new selection (config version) sends the count again; no face is told once
        FilterSelection.configVersion++;
        trackOneFace(true);
        // After the new config version, one face resends the count code, and two empty frames send
        // the no-face code only once.
        noFace();
        noFace();
        List<Integer> later = hostMessagesAfterDetection();
        assertEquals(Arrays.asList(4097, 4098), later.subList(opened.size(), later.size()));
        FilterSelection.filterSource = null;
    }

    @Test
    public void turningTheDeviceSidewaysHalvesTheThinFacePull() throws Exception {
        showSurface();
        // Filter 0 with face shaping on, thin-face scale 0.4 and face level 3 puts a thin-face
        // filter in the chain, which filterOf then finds.
        controller.setFilter(new LocalFilterInfo(0), 0);
        controller.setFaceShaping(1);
        controller.setThinFaceScale(0.4f);
        controller.setFaceLevel(3);
        syncRenderThread();
        GPUImageThinFaceFilter thinFace = filterOf(GPUImageThinFaceFilter.class);
        renderThread().orientationListener.onOrientationChanged(0);
        syncRenderThread();
        assertEquals(0.4f, (float) ReflectionHelpers.getField(thinFace, "scale"), 1e-6);

        // 100 degrees becomes device orientation 1, and the filter's scale drops from 0.4 to 0.2.
        renderThread().orientationListener.onOrientationChanged(100);
        syncRenderThread();
        assertEquals(1, renderThread().deviceOrientation);
        assertEquals(0.2f, (float) ReflectionHelpers.getField(thinFace, "scale"), 1e-6);
    }

    @Test
    public void theStickerTypePicksTheFaceLayersDrawer() throws Exception {
        showSurface();
        // The face level is set after the source each time, and the face layer's handler is read
        // only once the render thread has caught up.
        FilterSelection.filterSource = FreeCropFaceStickerHandler.TYPE;
        controller.setFaceLevel(10001);
        syncRenderThread();
        assertTrue(ReflectionHelpers.getField(renderThread().faceLayer, "stickerHandler") instanceof FreeCropFaceStickerHandler);

        FilterSelection.filterSource = "default";
        controller.setFaceLevel(8);
        syncRenderThread();
        assertTrue(ReflectionHelpers.getField(renderThread().faceLayer, "stickerHandler") instanceof FaceStickerHandler);
    }
}
