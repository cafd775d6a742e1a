/*
 * The encoder is configured and started before the muxer exists, and the muxer starts only when
 * the codec reports its output format, which also sets the track. Per-frame drains never block and
 * return on the first empty poll. Stop ends the input, drains until the last buffer or the wait
 * limit, and stops the muxer only if a track was added.
 */
package jp.co.cyberagent.android.gpuimage.gles;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the Grafika-style surface video encoder (see {@link GlUtil}): an H.264 MediaCodec
 * fed through its input surface, written to an MP4 file. Each frame drawn into
 * {@link #getInputSurface()} is announced with {@link #frameAvailable()}; {@link #stop()} ends the file.
 */
public class VideoEncoder {
    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;

    public VideoEncoder(int width, int height, int bitRate, File output) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void frameAvailable() {
        drain(false);
    }

    public void onFrameAvailable() {
        drain(false);
    }

    public void stop() {
        codec.signalEndOfInputStream();
        drain(true);
        codec.stop();
        codec.release();
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
    }

    /** At the end, waits up to a second (100 polls of 10 ms) for the codec's last buffer. */
    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits >= 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0 && data != null) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
