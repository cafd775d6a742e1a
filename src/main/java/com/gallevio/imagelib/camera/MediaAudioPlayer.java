/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec and plays the 16-bit
 * PCM through a streaming AudioTrack, all on the player's own HandlerThread. setSourceFile and
 * startDecoding post tasks to that thread in order, so calling them in that order sets the file
 * before decode reads it. decode then loops on that thread until end of stream, seeking back to
 * the start while looping is true, or until stop clears playing. stop posts release at the front
 * of the queue under the object's lock, which decode also holds while it sets up. Because decode
 * and release share one thread, release runs only after the running decode returns.
 */
package com.gallevio.imagelib.camera;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.gallevio.baselib.common.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaAudioPlayer {

    // ===========================================================
    // Constants
    // ===========================================================
    private static final boolean DEBUG = false;

    /**
     * state moves to STATE_DECODING when decode begins setup and back to STATE_STOP on release or
     * on a loop error.
     */
    private static final int STATE_DECODING = 1;
    private static final int STATE_STOP = 2;

    // ===========================================================
    // Fields
    // ===========================================================
    public  byte[]       pcmData;
    /**
     * Written on the player thread by setSourceTask and read there by decode, so both run in post
     * order.
     */
    File                 sourceFile;
    private Uri          sourceUri;
    private String       mimeType = null;
    private MediaCodec   codec;
    private MediaFormat  format;

    private MediaExtractor extractor;

    private AudioTrack  audioTrack;

    /**
     * Sample time of the last read sample; the end-of-stream input buffer reuses it because no
     * sample was read.
     */
    private long         presentationTime = 0;
    /**
     * Volatile because stop writes it from the caller's thread while the decode loop reads it on
     * the player thread.
     */
    private volatile boolean playing = true;
    /**
     * While true, an output end of stream seeks back to the start instead of ending the loop.
     */
    private boolean      looping = true;

    private int          state = STATE_STOP;

    private final Handler      handler;
    private final HandlerThread playerThread;

    private Runnable decodeTask;
    private Runnable setSourceTask;

    // ===========================================================
    // Constructors
    // ===========================================================

    public MediaAudioPlayer() {
        // Each player starts its own thread at construction, and that thread lives until quit.
        playerThread = new HandlerThread("audio player");
        playerThread.start();
        handler = new Handler(playerThread.getLooper());
    }
    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public final int getState() {
        return state;
    }

    public final boolean isDecoding() {
        return state == STATE_DECODING;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public final void setSourceFile(final File file) {
        // An earlier set that has not run yet is removed, so of several quick calls only the last
        // file is applied.
        if (setSourceTask != null) {
            handler.removeCallbacks(setSourceTask);
            setSourceTask = null;
        }
        setSourceTask = new Runnable() {
            @Override
            public void run() {
                sourceFile = file;
            }
        };
        handler.post(setSourceTask);
    }

    /**
     * Uses the same replacement as setSourceFile; any exception from decode is printed and
     * swallowed on the player thread.
     */
    public final void startDecoding() {

        if (decodeTask != null) {
            handler.removeCallbacks(decodeTask);
            decodeTask = null;
        }

        decodeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    decode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(decodeTask);
    }

	/**
	 * Runs on the player thread when reached through startDecoding. A missing or non-regular file
	 * returns before state changes.
	 */
	@TargetApi(16)
    public final void decode() {
        // Set before the setup, so a stop that comes during it still ends the loop below.
        playing = true;
        if (DEBUG) {
            Log.e("MediaAudioPlayer", "decode");
        }
        if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
            return;
        }
        sourceUri = Uri.fromFile(sourceFile);

        // Set before setup, so isDecoding already reports true while the extractor and codec are
        // being made.
        state = STATE_DECODING;

        // Held during setup so that stop's release, which takes the same lock, cannot free objects
        // part-way through their creation.
        synchronized (this) {
            int trackIndex;
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(AppContext.getContext().getApplicationContext(), sourceUri, null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                trackIndex = selectAudioTrack(extractor);
                if (trackIndex == -1) {
                    // no audio track found
                    release(false);
                    return;
                }
                format = extractor.getTrackFormat(trackIndex);
                if (DEBUG) {
                    Log.e("MediaAudioPlayer", "mAudioFormat = " + format);
                }

                if (format == null) {
                    return;
                }
                mimeType = format.getString(MediaFormat.KEY_MIME);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also catches the case where an exception above left format or mimeType unset.
            if (format == null || mimeType == null || !mimeType.startsWith("audio")) {
                if (DEBUG) {
                    Log.e("MediaAudioPlayer", "mime invalid");
                }
                return;
            }

            // Sample rate and channel layout come from the track format, and the channel count
            // picks the matching output layout. 16384 bytes, rounded down to whole frames, is the
            // track's buffer size.
            audioTrack = createAudioTrack(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            audioTrack.play();

            try {
                codec = MediaCodec.createDecoderByType(mimeType);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Codec creation failure frees the extractor and audio track already made, but keeps
            // the source file.
            if (codec == null) {
                if (DEBUG) {
                    Log.e("MediaAudioPlayer", "create mediaCodec failed");
                }
                release(false);
                return;
            }
            // Configured with no output surface, no crypto and flags 0, so decoded PCM comes back
            // in output buffers.
            codec.configure(format, null, null, 0);
            codec.start();
        }

        // A 500 microsecond wait keeps each pass short, so a stop that clears playing is seen
        // quickly.
        long timeoutUs = 500;

        // Fetched once; the output array is fetched again when the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        boolean sawEOS = false;
        boolean sawInputEOS = false;
        while (!sawEOS && playing) {

            try {
                if (!sawInputEOS) {
                    int inputBufIndex = codec.dequeueInputBuffer(timeoutUs);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
                        int sampleSize = extractor.readSampleData(inputBuf, 0);
                        // A negative size means the track has no more samples: an empty buffer is
                        // queued with the end-of-stream flag and input stops.
                        if (sampleSize < 0) {
                            if (DEBUG) {
                                Log.e("MediaAudioPlayer", "input EOS");
                            }
                            sawInputEOS = true;
                            sampleSize = 0;
                        } else {
                            presentationTime = extractor.getSampleTime();
                        }

                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize,
                                presentationTime, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                        // The extractor advances only after a real sample, so each sample is
                        // queued once.
                        if (!sawInputEOS) {
                            extractor.advance();
                        }
                    } else {
                        if (DEBUG) {
                            Log.e("MediaAudioPlayer", "inputBufIndex " + inputBufIndex);
                        }
                    }
                }

                int outputBufIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                if (outputBufIndex >= 0) {
                    ByteBuffer buf = codecOutputBuffers[outputBufIndex];

                    // Copies info.size bytes of PCM and writes them to the track, which blocks in
                    // stream mode until they fit.
                    pcmData = new byte[info.size];
                    buf.get(pcmData);
                    buf.clear();
                    if (pcmData.length > 0) {
                        audioTrack.write(pcmData, 0, pcmData.length);
                    }

                    // false because the output goes to the AudioTrack, not to a surface.
                    codec.releaseOutputBuffer(outputBufIndex, false);

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (DEBUG) {
                            Log.e("MediaAudioPlayer", "output EOS");
                        }

                        if (looping) {
                            // Looping seeks to the start and flushes both codec and track, then
                            // clears both flags so input is fed again from the first sample.
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            codec.flush();
                            audioTrack.flush();
                            sawEOS = false;
                            sawInputEOS = false;
                        } else {
                            sawEOS = true;
                        }
                    }

                    buf.clear();
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                    if (DEBUG) {
                        Log.e("MediaAudioPlayer", "output buffers changed");
                    }
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat Format = codec.getOutputFormat();
                    if (DEBUG) {
                        Log.e("MediaAudioPlayer", "mAudioFormat changed " + Format);
                    }
                    int outRate = Format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int outChannels = Format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (outRate != audioTrack.getSampleRate() || outChannels != audioTrack.getChannelCount()) {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack = createAudioTrack(outRate, outChannels);
                        audioTrack.play();
                    }
                } else {
                    if (DEBUG) {
                        Log.e("MediaAudioPlayer", "outputBufIndex " + outputBufIndex);
                    }
                }
            } catch (Exception e) {
                playing = false;
                state = STATE_STOP;
                release(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the first track whose MIME starts with "audio/" and returns its index, or -1 when
     * there is none.
     */
    @TargetApi(16)
    private int selectAudioTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {

            if (DEBUG) {
                Log.e("MediaAudioPlayer", "mAudioFormat for track" + " " + i + " is "
                        + extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME));
            }

            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Only counts 1, 4, 6 and 8 get their own masks; every other count, including 2, plays as
     * stereo.
     */
    private static int channelMask(int channelCount) {
        switch (channelCount) {
            case 1: return AudioFormat.CHANNEL_OUT_MONO;
            case 4: return AudioFormat.CHANNEL_OUT_QUAD;
            case 6: return AudioFormat.CHANNEL_OUT_5POINT1;
            case 8: return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default: return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    /**
     * frameSize is 2 bytes times the channels in the mask, and the buffer is 16384 rounded down to
     * whole frames. Stereo gives 4 bytes and 16384; 5.1 gives 12 bytes and 16380.
     */
    private static AudioTrack createAudioTrack(int sampleRate, int channelCount) {
        int mask = channelMask(channelCount);
        int frameSize = 2 * Integer.bitCount(mask);
        return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, mask,
                AudioFormat.ENCODING_PCM_16BIT, 16384 / frameSize * frameSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Clearing playing first lets a running decode loop exit. Pending source and decode tasks are
     * dropped, and release is queued ahead of anything else.
     */
    public final synchronized void stop(final boolean clearSource) {
        if (DEBUG) {Log.e("MediaAudioPlayer", "stop");}

        playing = false;

        if (decodeTask != null) {
            decodeTask = null;
        }

        handler.removeCallbacksAndMessages(null);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (MediaAudioPlayer.this) {
                        release(clearSource);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /** Ends the player's thread once the queued stop has run; the player is not used after. */
    public final void quit() {
        playerThread.quitSafely();
    }

    /**
     * Called under the lock from decode's failure paths and from stop's queued task. Track, codec
     * and extractor are each nulled after release, so a second call skips them. All fields are
     * reset so the next decode starts fresh; false keeps sourceFile.
     */
    @TargetApi(16)
    public final void release(boolean clearSource) {
        if (DEBUG) {
            Log.e("MediaAudioPlayer", "release");
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (clearSource) {
            sourceFile = null;
        }

        playing = false;
        mimeType = null;
        presentationTime = 0;
        decodeTask = null;
        setSourceTask = null;
        state = STATE_STOP;
    }

}
