/*
 * Start reports the count of AVC encoders to the listener and builds the video encoder at the save
 * size. If that fails, status becomes stopped and the listener gets the error. Otherwise an EGL
 * context sharing the caller's is made over the encoder's input surface. Each frame saves the
 * caller's EGL bindings, draws into the encoder surface, stamps it, swaps and drains, then
 * restores those bindings.
 */
package jp.co.cyberagent.android.gpuimage.gles.encoder2;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.gles.EglCore;
import jp.co.cyberagent.android.gpuimage.gles.FullFrameRect;
import jp.co.cyberagent.android.gpuimage.gles.Texture2dProgram;
import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.gles.WindowSurface;

/**
 * Stand-in for the Grafika-style texture movie encoder (see {@code gles.GlUtil}): records a GL
 * texture of the caller's context into an MP4 through a {@link VideoEncoder}, drawing on the
 * caller's GL thread in a context that shares its textures. A new encoder waits for its start
 * (status 2); {@link #startRecording} makes it record (status 1); {@link #stopRecording} ends it (0).
 */
public class TextureMovieEncoder {
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_START_REQUESTED = 2;
    private static final int BIT_RATE = 4000000;

    public interface EncoderListener {
        void onQueryMediaCodecInfoDone(int encoderCount);

        void onMediaCodeConfigureFailed(int width, String message, int height, int bitRate);
    }

    public static class EncoderConfig {
        final File outputFile;
        final int previewWidth;
        final int previewHeight;
        final int saveWidth;
        final int saveHeight;
        final EGLContext sharedContext;
        final long startTimestamp;
        final EncoderListener listener;

        public EncoderConfig(File outputFile, int previewWidth, int previewHeight, int saveWidth, int saveHeight,
                             EGLContext sharedContext, long startTimestamp, EncoderListener listener) {
            this.outputFile = outputFile;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.saveWidth = saveWidth;
            this.saveHeight = saveHeight;
            this.sharedContext = sharedContext;
            this.startTimestamp = startTimestamp;
            this.listener = listener;
        }
    }

    private volatile int status = STATUS_START_REQUESTED;
    private EncoderConfig config;
    private VideoEncoder videoEncoder;
    private EglCore eglCore;
    private WindowSurface surface;
    private FullFrameRect frame;
    private int textureId;

    public boolean checkRecordingStatus(int wanted) {
        return status == wanted;
    }

    public void startRecording(EncoderConfig config, FaceLayer faceLayer) {
        this.config = config;
        if (config.listener != null) {
            config.listener.onQueryMediaCodecInfoDone(countAvcEncoders());
        }
        try {
            videoEncoder = new VideoEncoder(config.saveWidth, config.saveHeight, BIT_RATE, config.outputFile);
        } catch (Exception e) {
            status = STATUS_STOPPED;
            if (config.listener != null) {
                config.listener.onMediaCodeConfigureFailed(config.saveWidth, String.valueOf(e.getMessage()), config.saveHeight, BIT_RATE);
            }
            return;
        }
        eglCore = new EglCore(config.sharedContext, EglCore.FLAG_RECORDABLE);
        surface = new WindowSurface(eglCore, videoEncoder.getInputSurface(), true);
        status = STATUS_RECORDING;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /** Draws the current texture as the frame at {@code timestampNs}, then gives the caller its surface back. */
    public void frameAvailable(long timestampNs, float[] texMatrix) {
        if (status != STATUS_RECORDING) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        surface.makeCurrent();
        if (frame == null) {
            frame = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        }
        GLES20.glViewport(0, 0, config.saveWidth, config.saveHeight);
        frame.drawFrame(textureId, texMatrix);
        // Times are relative to the start, so a frame at 2,000,000,000 ns after a start of
        // 1,500,000,000 ns is stamped 500 ms.
        surface.setPresentationTime(timestampNs - config.startTimestamp);
        surface.swapBuffers();
        videoEncoder.frameAvailable();
        EGL14.eglMakeCurrent(display, draw, read, context);
    }

    public void stopRecording() {
        if (status == STATUS_RECORDING) {
            videoEncoder.stop();
            surface.release();
            eglCore.release();
        }
        // A start that never reached recording releases nothing here, but still ends as stopped.
        status = STATUS_STOPPED;
    }

    private static int countAvcEncoders() {
        int count = 0;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    count++;
                }
            }
        }
        return count;
    }
}
