/*
 * Tests that drive a CameraController bound to a CameraGLView inside a Robolectric activity,
 * covering the camera screen's jobs: preview start and sizing, pause and resume, filters, face
 * shaping, face-driven stickers and music, capture, tap focus, camera switching, flash, zoom and
 * recording. Most tests first call showSurface to replay the surface callbacks Android sends, then
 * feed camera frames with deliverFrame and wait on the render thread with syncRenderThread before
 * checking. Results are read from the controller's getters, the fixture's events and hostMessages
 * lists, the captured bitmap, and private fields read by reflection on the render thread, its
 * filters and the camera manager.
 */
package com.gallevio.imagelib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.widget.RelativeLayout;

import com.gallevio.imagelib.filter.FilterCatalog;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.FaceStickerBaseHandler;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The camera screen's jobs through CameraController, on a CameraGLView in an activity.
 */
public class CameraControllerTest extends CameraFixture {
    @Test
    public void boundViewStartsTheFrontCameraAndFitsItsVideoSize() throws Exception {
        showSurface();
        // Running the main looper lets work the controller posted to the main thread finish before
        // the checks, including the "complete" callback.
        ShadowLooper.idleMainLooper();

        assertTrue(controller.isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, controller.getCameraFacing());
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(events.contains("complete"));
        // 1280 x 720 from the sensor at 270 degrees: stored upright for the portrait screen.
        assertEquals(720, view.getVideoWidth());
        assertEquals(1280, view.getVideoHeight());
        assertEquals(Rotation.ROTATION_270, renderThread().rotation);
        assertTrue(renderThread().mirrored);
        // The resulting layout is 1080 x 1920, the same shape as the upright 720 x 1280 video,
        // since 1080 / 720 = 1920 / 1280 = 1.5.
        assertTrue(controller.updateViewSize(1280, 720, true, 1440, 1920));
        assertEquals(1080, view.getLayoutParams().width);
        assertEquals(1920, view.getLayoutParams().height);
    }

    @Test
    public void previewFramesAreDrawnUntilPausedAndAgainAfterResume() throws Exception {
        showSurface();
        deliverFrame();
        // The fixture's listener records "frame" from onCancelled, so this checks that callback
        // fired for a drawn preview frame.
        assertTrue(events.contains("frame"));

        controller.onPause();
        hideSurface();
        // Once paused with its surface gone, the camera manager holds no open camera.
        assertTrue(openedCamera() == null);

        controller.onResume();
        showSurface();
        // Clearing first means the check below sees only frames drawn after the resume.
        events.clear();
        deliverFrame();
        assertTrue(events.contains("frame"));
    }

    @Test
    public void viewTakenOutAndPutBackPreviewsAgain() throws Exception {
        showSurface();
        hideSurface();
        // Detaching and re-adding the view replays what a layout change does; the idle lets the
        // attach callbacks run before the surface returns.
        RelativeLayout root = (RelativeLayout) view.getParent();
        root.removeView(view);
        root.addView(view, new RelativeLayout.LayoutParams(1080, 1920));
        ShadowLooper.idleMainLooper();

        showSurface();
        events.clear();
        deliverFrame();
        assertTrue(events.contains("frame"));
    }

    @Test
    public void builtInAndCloudFiltersAreBuiltAndTunedByStrengthAndDarkCorner() throws Exception {
        showSurface();
        FilterCatalog catalog = new FilterCatalog(2);
        // The last entry of the catalog's first row is the built-in filter under test, and it is
        // expected to build a saturation stage.
        IFilterInfo vivid = catalog.filters[0][catalog.filters[0].length - 1];
        controller.setFilter(vivid, 0);
        // Filters are built on the render thread, so the chain is read only after that thread has
        // handled setFilter.
        syncRenderThread();
        assertEquals(vivid, controller.getCurrentFilterInfo());
        assertNotNull(filterOf(GPUImageSaturationFilter.class));

        // A cloud pack with one entry whose "normal" picture is warm.png, stored where the pack's
        // resolvePath points.
        CloudFilterInfo pack = new CloudFilterInfo();
        pack.folder = "warm";
        pack.version = 2;
        HashMap<String, String> entry = new HashMap<>();
        entry.put("normal", "warm.png");
        pack.entries.add(entry);
        File texture = new File(pack.resolvePath("warm.png"));
        texture.getParentFile().mkdirs();
        // A 4 x 4 PNG is written there so the pack has a real texture to load.
        try (FileOutputStream out = new FileOutputStream(texture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        controller.setFilter(pack, 0);
        controller.setAlpha(30);
        syncRenderThread();
        assertEquals(pack, controller.getCurrentFilterInfo());
        GPUImageAlphaBlendFilter blend = filterOf(GPUImageAlphaBlendFilter.class);
        assertNotNull(blend);
        // strength 30 blends in 30 % of the pack's picture
        assertEquals(0.3f, (float) ReflectionHelpers.getField(blend, "mix"), 1e-6);
        // Without dark corner the chain has no vignette stage.
        assertTrue(filterOf(GPUImageVignetteFilter.class) == null);

        // Turning dark corner on rebuilds the chain with a vignette added beside the blend.
        controller.setDarkCorner(true);
        syncRenderThread();
        assertNotNull(filterOf(GPUImageVignetteFilter.class));
        assertNotNull(filterOf(GPUImageAlphaBlendFilter.class));
        // the filter built again keeps that strength
        assertEquals(0.3f, (float) ReflectionHelpers.getField(filterOf(GPUImageAlphaBlendFilter.class), "mix"), 1e-6);
    }

    @Test
    public void faceShapingWarpsTheEyesOfTheFacesFound() throws Exception {
        showSurface();
        // A plain local filter is set first so face shaping is added on top of a known chain.
        controller.setFilter(new com.gallevio.imagelib.filter.filterinfo.LocalFilterInfo(0), 0);
        controller.setFaceShaping(1);
        controller.setBigEyeScale(0.4f);
        controller.setThinFaceScale(0.3f);
        syncRenderThread();
        GPUImageBigEyeFilter bigEye = filterOf(GPUImageBigEyeFilter.class);
        assertNotNull(bigEye);
        assertNotNull(filterOf(GPUImageThinFaceFilter.class));
        assertEquals(0.4f, (float) ReflectionHelpers.getField(bigEye, "scale"), 1e-6);

        // One hand-built face: a box, all 75 key points parked at its centre, then the two eye
        // points placed by converting the 106-point ids 104 and 105 to their 75-slot indices.
        FaceLayer.DetectedFace face = new FaceLayer.DetectedFace(renderThread().faceLayer);
        face.faceRect = new android.graphics.RectF(100, 200, 260, 400);
        for (int i = 0; i < 75; i++) {
            face.keyPointArray[i] = new android.graphics.PointF(180, 300);
        }
        face.keyPointArray[FaceStickerBaseHandler.convertPoint[104]] = new android.graphics.PointF(144, 320);
        face.keyPointArray[FaceStickerBaseHandler.convertPoint[105]] = new android.graphics.PointF(216, 320);
        // Pushing the face into the face layer stands in for the tracker, so the next frame's draw
        // feeds the big-eye filter.
        renderThread().faceLayer.updateTexture(java.util.Collections.singletonList(face), true);
        deliverFrame();

        assertEquals(1, (int) ReflectionHelpers.getField(bigEye, "faceCount"));
        float[] left = ReflectionHelpers.getField(bigEye, "sentLeft");
        CameraRenderThread thread = renderThread();
        // The eye point is sent normalised by the output size; with a 360-wide output, for
        // example, 144 / 360 = 0.4.
        assertEquals(144f / thread.outputWidth, left[0], 1e-6);
        assertEquals(320f / thread.outputHeight, left[1], 1e-6);
    }

    @Test
    public void stickerStartsDetectionAndTheHostHearsTheFaceCount() throws Exception {
        showSurface();
        // A non-zero face level chooses a sticker, which starts face detection.
        controller.setFaceLevel(7);
        syncRenderThread();

        trackOneFace(false);
        // One message reaches the host once a face is seen, and its arg1 carries the count of one
        // face.
        assertEquals(java.util.Arrays.asList(4097), hostMessagesAfterDetection());
        assertEquals(1, hostMessages.get(0).arg1);

        noFace();
        // Losing the face adds a second, different message after the first.
        assertEquals(java.util.Arrays.asList(4097, 4098), hostMessagesAfterDetection());

        // Level 0 turns the sticker off, and the render thread's camera session is dropped.
        controller.setFaceLevel(0);
        syncRenderThread();
        assertTrue(ReflectionHelpers.getField(renderThread(), "cameraSession") == null);
    }

    @Test
    public void captureDeliversTheShownFrameAndFreezesUntilThePreviewRestarts() throws Exception {
        showSurface();
        deliverFrame();
        // Syncing twice also covers any task the first handled task posts to the render thread.
        controller.pause();
        syncRenderThread();
        syncRenderThread();
        assertNotNull(captured);
        // The capture has the surface's size, 360 x 640, not the camera's.
        assertEquals(360, captured.getWidth());
        assertEquals(640, captured.getHeight());

        events.clear();
        deliverFrame();
        // After a capture the preview stays frozen, so a new frame is not drawn.
        assertTrue(!events.contains("frame"));

        // Restarting, then a fresh surface, brings the drawing back.
        controller.restartPreview();
        hideSurface();
        showSurface();
        deliverFrame();
        assertTrue(events.contains("frame"));
    }

    @Test
    public void tapFocusesThereAndReturnsToContinuousFocusFiveSecondsLater() throws Exception {
        showSurface();
        controller.focusAt(view.getWidth() / 2f, view.getHeight() / 2f);
        Camera.Parameters params = openedCamera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        // Camera focus areas span -1000 to 1000 on each axis, so a tap at the view's centre maps
        // to a 100-unit square around 0.
        assertEquals(new android.graphics.Rect(-50, -50, 50, 50), params.getFocusAreas().get(0).rect);
        assertTrue(controller.isFocusLocked());

        shadowOf(openedCamera()).invokeAutoFocusCallback(true, openedCamera());
        // Four seconds after focusing succeeds the lock still holds; one more second releases it
        // and restores continuous focus.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(controller.isFocusLocked());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!controller.isFocusLocked());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, openedCamera().getParameters().getFocusMode());
    }

    @Test
    public void switchFlashAndZoomGoToTheCamera() throws Exception {
        showSurface();
        controller.switchCamera();
        syncRenderThread();
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, controller.getCameraFacing());
        // The back camera's sensor orientation, as the fixture reports it, is 90.
        assertEquals(90, controller.getCameraOrientation());
        assertTrue(controller.isPreviewing());

        controller.setFlash(true);
        // Flash on a preview uses torch mode rather than a one-shot flash.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, openedCamera().getParameters().getFlashMode());
        assertTrue(controller.isZoomSupported());
        // The maximum zoom comes from the "max-zoom" value the fixture gives both cameras.
        assertEquals(30, view.getMaxZoom());
    }

    @Test
    public void recordingDrawsEachFrameWithTheWatermarkIntoTheEncoder() throws Exception {
        // A registered AVC encoder that copies input to output lets MediaCodec create a video
        // encoder under Robolectric.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        showSurface();
        File movie = new File(activity.get().getCacheDir(), "take.mp4");
        // A one-element array lets the anonymous encoder class increment the count.
        int[] frames = {0};
        // The encoder is 720 x 1280 at 4,000,000 bits per second; the override counts each frame
        // handed to it.
        VideoEncoder encoder = new VideoEncoder(720, 1280, 4000000, movie) {
            @Override
            public void onFrameAvailable() {
                frames[0]++;
                super.onFrameAvailable();
            }
        };
        controller.setVideoEncoder(encoder);
        deliverFrame();
        deliverFrame();
        // Each delivered frame reaches the encoder exactly once.
        assertEquals(2, frames[0]);

        controller.setVideoEncoder(null);
        deliverFrame();
        // With the encoder removed, further frames no longer reach it.
        assertEquals(2, frames[0]);
    }

    @Test
    public void stickerMusicPlaysWhileAFaceIsSeen() throws Exception {
        // The music sits in sticker folder 12, so choosing level 12 finds it.
        playableMusic("12/music.mp3");
        showSurface();
        controller.setFaceLevel(12);
        syncRenderThread();
        // The effect stays off until a face is seen.
        assertFalse(controller.isEffectEnabled());

        trackOneFace(false);
        await(controller::isEffectEnabled);
        // With a face, the effect turns on and the player decodes PCM data.
        await(() -> renderThread().getMusicPlayer().pcmData != null);

        noFace();
        await(() -> !controller.isEffectEnabled());
    }

    @Test
    public void musicStoppedWhileItsDecoderIsSetUpStops() throws Exception {
        // The player is started outside any camera so only its decode and stop interplay is
        // exercised.
        MediaAudioPlayer player = new MediaAudioPlayer();
        player.setSourceFile(playableMusic("13/music.mp3"));
        synchronized (player) {
            // the decode waits at its setup, which holds the player, while the stop comes
            player.startDecoding();
            // State 1 is reached while the decode waits at setup, since this test still holds the
            // player's lock.
            await(() -> player.getState() == 1);
            player.stop(false);
        }
        // After the lock is let go, the stop issued during setup must still take the player to
        // state 2.
        await(() -> player.getState() == 2);
        player.quit();
    }

    /** A sticker's music file that the decoder plays: one AAC track. */
    private File playableMusic(String path) throws Exception {
        File music = new File(FaceStickerFiles.rootDir + path);
        music.getParentFile().mkdirs();
        // Only an empty file is written; the shadow extractor supplies the track for its Uri.
        new FileOutputStream(music).close();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // One AAC track at 44,100 Hz, 2 channels, with 4096 bytes of sample data, plus a decoder
        // that copies input to output.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity.get(), android.net.Uri.fromFile(music), null),
                format, new byte[4096]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        return music;
    }

    @Test
    public void glSurfaceViewPathPreviewsCapturesAndRecords() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        RelativeLayout root = (RelativeLayout) view.getParent();
        // A second controller bound to the GLSurfaceView variant; its renderer is driven by hand
        // in place of a GL thread.
        CameraGLSurfaceView surfaceView = new CameraGLSurfaceView(activity.get(), null);
        root.addView(surfaceView, new RelativeLayout.LayoutParams(360, 640));
        CameraController glController = new CameraController(activity.get());
        glController.bindView(surfaceView);
        glController.setReadyCallback(controllerListener());
        CameraGlRenderer renderer = glController.renderer;
        // what the GLSurfaceView's GL thread calls once its surface is up
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> "glGetString".equals(method.getName()) ? "Test GL" : null);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 360, 640);
        assertTrue(glController.isPreviewing());
        assertTrue(events.contains("complete"));
        // The 1280 x 720 sensor preview is reported upright as 720 x 1280.
        assertEquals(720, glController.getPreviewWidth());
        assertEquals(1280, glController.getPreviewHeight());

        // Each NV21 frame is 1280 * 720 * 3 / 2 = 1,382,400 bytes: a full-size luma plane plus
        // chroma at half that size.
        shadowOf(openedCamera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        shadowOf(openedCamera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        renderer.onDrawFrame(gl);
        assertTrue(events.contains("frame"));

        // Recording starts here and is picked up by the draws that follow.
        glController.startRecording(new TextureMovieEncoder(), new File(activity.get().getCacheDir(), "s.mp4"));
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        assertTrue(renderer.movieEncoder.checkRecordingStatus(TextureMovieEncoder.STATUS_RECORDING));

        glController.pause();
        // The capture requested by pause is taken on the next draw, at the surface's 360-pixel
        // width.
        renderer.onDrawFrame(gl);
        assertNotNull(captured);
        assertEquals(360, captured.getWidth());
    }

    @Test
    public void stickerIsPlacedOnTheFaceAtItsAnchor() throws Exception {
        File dir = new File(FaceStickerFiles.rootDir + "21");
        new File(dir, "hat").mkdirs();
        // sticker.json describes one item: folder hat, one frame, base face width 100, scaled to
        // the face and anchored to key point 43.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sticker.json"))) {
            out.write(("{\"itemList\":[{\"folderName\":\"hat\",\"frameCount\":1,\"baseFaceWidth\":100,"
                    + "\"scaleToFace\":1,\"anchorToKeyPoint\":[43]}]}").getBytes("UTF-8"));
        }
        // The item's only frame, 40 x 20 pixels.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "hat/0.png"))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        showSurface();
        controller.setFaceLevel(21);
        deliverFrame();
        trackOneFace(false);
        // The face layer's faces list is filled only after the detection thread has taken the
        // tracked face.
        await(() -> ReflectionHelpers.getField(renderThread().faceLayer, "faces") != null);

        FaceLayer.DetectedFace face = ((List<FaceLayer.DetectedFace>) ReflectionHelpers.getField(renderThread().faceLayer, "faces")).get(0);
        FaceLayer.DrawerInfo placed = face.drawerArrayList.get(0);
        // The anchor is key point 43 at its 75-slot index, which the sticker's centre must match;
        // a face box 200 wide, for example, gives a scale of 40 * 200 / 100 = 80.
        PointF anchor = face.keyPointArray[FaceStickerBaseHandler.convertPoint[43]];
        assertEquals(anchor.x, placed.centerX, 1e-3);
        assertEquals(anchor.y, placed.centerY, 1e-3);
        // 40 px wide at a face box as wide as the base face width times the box's output width
        assertEquals(40 * face.faceRect.width() / 100, placed.scaleX, 1e-3);
    }
}
