/*
 * Polls the owning render thread for tracked faces on a background thread and turns each new frame
 * into face data for the sticker layer. Each pass calls owner.trackFaces(), and when the owner
 * flags a new frame it copies the landmark and corner arrays under a lock on owner.facePoints. It
 * then builds one FaceLayer.DetectedFace per face, with a mapped rectangle, 75 key points scaled
 * to the output size and a mouth-open test. The result goes to owner.faceLayer.updateTexture and
 * owner.updateMusicPlayback, while owner.handler gets face-count, no-face and mouth messages, each
 * held back by flags so repeats are not sent. startDetection starts the loop and stopDetection
 * ends it.
 */
package com.gallevio.imagelib.camera;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Message;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.FaceStickerBaseHandler;

class FaceDetectionThread extends Thread {
    /**
     * Pause used when the owner has no new frame, so the loop polls every 10 ms instead of
     * spinning.
     */
    private static final long FRAME_WAIT_MS = 10;
    final CameraRenderThread owner;
    /**
     * Set from outside through setNeedReset; at the end of a processed pass it clears both mouth
     * flags, so the mouth messages can be sent again.
     */
    private boolean needReset;

    private boolean faceCountSent = false;  // only sent once if detected faceCount doesn't change.
    private boolean noFaceSent = false;     // only sent once when no face detected.
    private boolean flagE = false;
    private boolean flagF = false;
    /**
     * In a mouth-open filter source, a closed mouth seen first sets mouthOpenSent and sends 4101,
     * and an open mouth seen after that sets mouthCloseSent and sends 4102. Only needReset clears
     * them, so each message goes out at most once per reset.
     */
    private boolean mouthOpenSent = false;
    private boolean mouthCloseSent = false;

    /**
     * With faceCountSent, these decide when 4097 is sent again: on a new face count or when
     * FilterSelection.configVersion differs from the value stored here.
     */
    private int lastFaceCount = 0;
    private int lastConfigVersion = 0;

    /**
     * Room for four faces. Each landmarks row holds 75 points as interleaved pairs (2*idx,
     * 2*idx+1), and each transform row holds four corner values. Copies use the owner's row
     * lengths, so those rows must fit in 150 and 4.
     */
    private float[][] landmarks;
    private float[][] transform;

    private boolean resetTexture = false;  // when set, faces are cleared instead of drawn.
    private int countM = 0;
    private int countN = 0;

    /**
     * Volatile because stopDetection writes it on the caller's thread while run reads it on this
     * one.
     */
    private volatile boolean stopRequested = false;

    FaceDetectionThread(CameraRenderThread thread) {
        owner = thread;
        landmarks = new float[4][150];
        transform = new float[4][4];
    }

    /**
     * Calls Thread.start, so it can be used only once per instance. resetTexture is written before
     * start, so the new thread sees it.
     */
    final void startDetection(boolean resetFace) {
        resetTexture = resetFace;
        start();
    }

    /**
     * The loop checks the flag only at the top of a pass, so a pass in progress runs to its end.
     * If that takes longer than one second, this returns while the thread is still running.
     */
    final void stopDetection() {
        stopRequested = true;
        try {
            join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance, e.g. (0,0) and (3,4) give 5.
     */
    private static float distance(PointF pointA, PointF pointB) {
        return (float) Math.sqrt((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y));
    }

    public final void setNeedReset(boolean flag) {
        needReset = flag;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            // Each pass handles one tracked frame; between frames the thread sleeps.
            owner.trackFaces();
            // No new frame since the last copy: sleep and poll again. An interrupt during the
            // sleep ends the thread.
            if (!owner.faceDetected) {
                try {
                    Thread.sleep(FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            // Copy under the owner's lock so the data is not overwritten mid-copy; clearing
            // faceDetected means the next pass reuses this copy instead of copying again.
            // The count is read with the landmarks, so the two belong to the same frame.
            int trackedCount;
            synchronized (owner.facePoints) {
                trackedCount = owner.frameCounter;
                // faceDetected is checked again inside the lock. If it was cleared in the
                // meantime, nothing is copied and the pass works on the arrays already held.
                if (owner.faceDetected) {
                    for (int i = 0; i < trackedCount; ++i) {
                        System.arraycopy(owner.facePoints[i], 0, landmarks[i], 0, owner.facePoints[i].length);
                        System.arraycopy(owner.eyeCenters[i], 0, transform[i], 0, owner.eyeCenters[i].length);
                    }
                    owner.faceDetected = false;
                }
            }
            // Taken once so every face in this pass uses the same mirror setting.
            boolean mirr = owner.mirrored;
            try {
                final int faceCount = trackedCount;
                // The faces are dropped when none were tracked, when owner.mirrored changed after
                // the snapshot, or when there is no face layer.
                if (faceCount <= 0 || mirr != owner.mirrored || owner.faceLayer == null) {
                    // 4098 goes out once per run of empty passes. Clearing faceCountSent and
                    // lastFaceCount makes the next detected face send 4097 again.
                    if (owner.handler != null && !noFaceSent) {
                        owner.handler.sendEmptyMessage(4098);
                        noFaceSent = true;
                        faceCountSent = false;
                        lastFaceCount = 0;
                    }
                    // The layer is cleared on every empty pass, even after 4098 was already sent.
                    if (owner.faceLayer != null) {
                        owner.faceLayer.updateTexture(null, false);
                    }
                    owner.updateMusicPlayback(false, false);
                } else {
                    // 4097 carries the face count in arg1. It is sent on the first detection, when
                    // the count changes (e.g. 1 to 2), or when configVersion changed.
                    if (owner.handler != null && (!faceCountSent || lastFaceCount != faceCount ||
                            lastConfigVersion != FilterSelection.configVersion)) {
                        owner.handler.sendMessage(Message.obtain(owner.handler,
                                4097, faceCount, 0));
                        faceCountSent = true;
                        noFaceSent = false;
                        lastFaceCount = faceCount;
                        lastConfigVersion = FilterSelection.configVersion;
                    }
                    ArrayList<FaceLayer.DetectedFace> faceLayerList = new ArrayList<>();
                    for (int i = 0; i < faceCount; ++i) {
                        // Each landmark index goes through convertPoint and is doubled to reach
                        // its pair. For a mapped index k, x is landmarks[i][2k+1] and y is
                        // landmarks[i][2k], so the stored pairs are y first.
                        PointF nose = new PointF(landmarks[i][FaceStickerBaseHandler.convertPoint[99] * 2 + 1],
                                landmarks[i][FaceStickerBaseHandler.convertPoint[99] * 2]);
                        PointF mouth_cen = new PointF(landmarks[i][FaceStickerBaseHandler.convertPoint[101] * 2 + 1],
                                landmarks[i][FaceStickerBaseHandler.convertPoint[101] * 2]);
                        PointF mouth_left = new PointF(landmarks[i][FaceStickerBaseHandler.convertPoint[88] * 2 + 1],
                                landmarks[i][FaceStickerBaseHandler.convertPoint[88] * 2]);
                        PointF mouth_right = new PointF(landmarks[i][FaceStickerBaseHandler.convertPoint[92] * 2 + 1],
                                landmarks[i][FaceStickerBaseHandler.convertPoint[92] * 2]);
                        PointF[] listTest = new PointF[]{nose, mouth_cen, mouth_left, mouth_right};
                        boolean isMouthOP = false;
                        // The mouth counts as open when nose to mouth centre exceeds 1.28 times
                        // both nose-to-corner distances. E.g. corners at 10 and 11 give a
                        // threshold of 14.08, so a centre distance of 15 means open.
                        if (distance(listTest[0], listTest[1]) > 1.28f * distance(listTest[0], listTest[2]) &&
                                distance(listTest[0], listTest[1]) > 1.28f * distance(listTest[0], listTest[3])) {
                            isMouthOP = true;
                        }
                        // Mouth messages are only sent for these two filter sources.
                        if ("mouth_open".equals(FilterSelection.filterSource) || "mouth_open_sequence".equals(FilterSelection.filterSource)) {
                            if (!isMouthOP && !mouthOpenSent) {
                                mouthOpenSent = true;
                                Message message = Message.obtain();
                                message.what = 4101;
                                message.arg1 = 1;
                                owner.handler.sendMessage(message);
                            } else if (isMouthOP && mouthOpenSent && !mouthCloseSent) {
                                mouthCloseSent = true;
                                owner.handler.sendEmptyMessage(4102);
                            }
                        }
                        // If faceLayer became null after the check above, requireNonNull throws,
                        // and the catch below ends the pass without drawing.
                        FaceLayer.DetectedFace face = new FaceLayer.DetectedFace(Objects.requireNonNull(owner.faceLayer));
                        // Both axes are flipped against the preview size. With preview 640x480 and
                        // corners [100,50,300,250], the rect is left 340, top 230, right 540,
                        // bottom 430.
                        RectF rectF = new RectF(
                                owner.previewWidth - transform[i][2],
                                owner.previewHeight - transform[i][3],
                                owner.previewWidth - transform[i][0],
                                owner.previewHeight - transform[i][1]);
                        // owner.rectValues receives the first face's four values on every
                        // iteration, whatever i is.
                        System.arraycopy(transform[0], 0, owner.rectValues, 0, transform[0].length);
                        PointF[] pointFArray = new PointF[75];
                        final float[] origin = landmarks[i];
                        boolean frontCamera = mirr;
                        // Width and height swap between preview and output, e.g. preview 640x480
                        // and output 720x1280 give XScale 1.5 and YScale 2.
                        final float XScale = (float) owner.outputWidth / owner.previewHeight;
                        final float YScale = (float) owner.outputHeight / owner.previewWidth;
                        // Each point swaps its stored pair and flips per camera and rotation. With
                        // mirroring and any rotation other than 270, 90 or 180, the point stays at
                        // (0,0) before scaling. Unmirrored example, preview 640x480, stored pair
                        // (100,200): x = 480-200 = 280, y = 640-100 = 540, and with scales 1.5 and
                        // 2 this becomes 420, 1080.
                        for (int idx = 0; idx < 75; ++idx) {
                            pointFArray[idx] = new PointF();
                            if (frontCamera) {
                                if (owner.rotation == Rotation.ROTATION_270) {
                                    pointFArray[idx].x = owner.previewHeight - (origin[idx * 2 + 1]);
                                    pointFArray[idx].y = origin[idx * 2];
                                } else if (owner.rotation == Rotation.ROTATION_90) {
                                    pointFArray[idx].x = origin[idx * 2 + 1];
                                    pointFArray[idx].y = owner.previewWidth - (origin[idx * 2]);
                                } else if (owner.rotation == Rotation.ROTATION_180) {
                                    pointFArray[idx].x = owner.previewHeight - (origin[idx * 2]);
                                    pointFArray[idx].y = owner.previewWidth - (origin[idx * 2 + 1]);
                                }
                            } else {
                                pointFArray[idx].x = owner.previewHeight - (origin[idx * 2 + 1]);
                                pointFArray[idx].y = owner.previewWidth - (origin[idx * 2]);
                            }
                            pointFArray[idx].x = pointFArray[idx].x * XScale;
                            pointFArray[idx].y = pointFArray[idx].y * YScale;
                        }
                        // Only the rectangle goes through previewMatrix; the key points rely on
                        // the scale factors alone.
                        owner.previewMatrix.mapRect(rectF);

                        face.faceRect = rectF;
                        face.keyPointArray = pointFArray;
                        face.isMouthOpened = isMouthOP;
                        // The owner's array object is assigned directly, not copied.
                        face.quaternion = owner.faceMatrices[i];
                        faceLayerList.add(face);
                    }
                    // Faces are still built and messages still sent when resetTexture is set; only
                    // the drawing differs.
                    if (!resetTexture) {
                        if (owner.faceLayer != null) {
                            owner.faceLayer.updateTexture(faceLayerList, mirr);
                            if (owner.faceCallback != null) {
                                FaceDetectListener callback = owner.faceCallback;
                                int width = owner.outputWidth;
                                int height = owner.outputHeight;
                            }
                            owner.updateMusicPlayback(true, false);
                        }
                    } else {
                        if (owner.faceLayer != null) {
                            owner.faceLayer.updateTexture(null, false);
                        }
                        owner.updateMusicPlayback(false, false);
                    }
                }
                // Runs after every pass that got past the no-frame check, unless an exception
                // ended the pass first.
                if (needReset) {
                    needReset = false;
                    mouthOpenSent = false;
                    mouthCloseSent = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
