package facetracker;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import jp.co.cyberagent.android.gpuimage.face.FaceStickerBaseHandler;

/**
 * Stand-in for the face-landmark tracker, a native SDK that is not served. It finds faces in a
 * camera frame with Android's own FaceDetector, which gives each face's eye midpoint and eye
 * distance, and reports them as the tracker's arrays: 75 key points per face as (y, x) pairs at
 * the slots FaceStickerBaseHandler.convertPoint gives the 106-point numbering, a face box
 * (left, top, right, bottom) and a rotation quaternion (x, y, z, w), all in frame pixels. The key
 * points are an average face placed on the eyes found, not measured ones.
 */
public final class FaceTracker {
    public static final int MAX_FACES = 4;

    /** An average face in eye distances from the eye midpoint: x right, y down, per 106-point id. */
    private static final float[][] TEMPLATE = new float[106][];

    static {
        for (int i = 0; i <= 32; i++) {
            // the contour from the left ear over the chin to the right ear
            double a = Math.PI * i / 32;
            TEMPLATE[i] = new float[]{(float) (-1.05 * Math.cos(a)), (float) (0.1 + 1.55 * Math.sin(a))};
        }
        for (int i = 0; i < 10; i++) {
            // brows 33-37 and 38-42, and their lower edges 64-67 and 68-71
            float x = (i < 5 ? -0.9f : 0.1f) + (i % 5) * 0.2f;
            TEMPLATE[33 + i] = new float[]{x, -0.45f};
            if (i % 5 < 4) {
                TEMPLATE[(i < 5 ? 64 : 68) + i % 5] = new float[]{x + 0.1f, -0.38f};
            }
        }
        for (int i = 0; i < 4; i++) {
            TEMPLATE[43 + i] = new float[]{0, 0.15f * i};
        }
        for (int i = 0; i < 5; i++) {
            TEMPLATE[47 + i] = new float[]{-0.2f + 0.1f * i, 0.6f};
        }
        for (int i = 0; i < 6; i++) {
            double a = 2 * Math.PI * i / 6;
            float dx = (float) (0.18 * Math.cos(a));
            float dy = (float) (0.08 * Math.sin(a));
            TEMPLATE[52 + i] = new float[]{-0.5f + dx, dy};
            TEMPLATE[58 + i] = new float[]{0.5f + dx, dy};
        }
        for (int i = 0; i < 3; i++) {
            TEMPLATE[72 + i] = new float[]{-0.5f, -0.08f + 0.08f * i};
            TEMPLATE[75 + i] = new float[]{0.5f, -0.08f + 0.08f * i};
            TEMPLATE[78 + i] = new float[]{-0.15f, 0.35f + 0.1f * i};
            TEMPLATE[81 + i] = new float[]{0.15f, 0.35f + 0.1f * i};
        }
        for (int i = 0; i < 12; i++) {
            // the outer lips, 84 and 90 the corners
            double a = Math.PI + 2 * Math.PI * i / 12;
            TEMPLATE[84 + i] = new float[]{(float) (0.4 * Math.cos(a)), (float) (0.95 - 0.15 * Math.sin(a))};
        }
        for (int i = 0; i < 8; i++) {
            double a = Math.PI + 2 * Math.PI * i / 8;
            TEMPLATE[96 + i] = new float[]{(float) (0.3 * Math.cos(a)), (float) (0.95 - 0.05 * Math.sin(a))};
        }
        TEMPLATE[104] = new float[]{-0.5f, 0};
        TEMPLATE[105] = new float[]{0.5f, 0};
    }

    private final int stride;
    private final int width;
    private final int height;
    private final Bitmap frame;
    private final FaceDetector detector;
    private final FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
    private final int[] gray;

    /** For frames of width x height; FaceDetector needs an even width. */
    public FaceTracker(int width, int height) {
        stride = width;
        this.width = width & ~1;
        this.height = height;
        frame = Bitmap.createBitmap(this.width, height, Bitmap.Config.RGB_565);
        detector = new FaceDetector(this.width, height, MAX_FACES);
        gray = new int[this.width * height];
    }

    /** Finds the faces of an NV21 frame and fills the arrays of each; returns how many. */
    public int track(byte[] nv21, float[][] points, float[][] boxes, float[][] quaternions) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * stride + x] & 0xff;
                gray[y * width + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        frame.setPixels(gray, 0, width, 0, 0, width, height);
        int count = detector.findFaces(frame, found);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            FaceDetector.Face face = found[i];
            face.getMidPoint(mid);
            float unit = face.eyesDistance();
            for (int id = 0; id < 106; id++) {
                int slot = FaceStickerBaseHandler.convertPoint[id];
                points[i][slot * 2] = mid.y + TEMPLATE[id][1] * unit;
                points[i][slot * 2 + 1] = mid.x + TEMPLATE[id][0] * unit;
            }
            boxes[i][0] = mid.x - 1.1f * unit;
            boxes[i][1] = mid.y - 0.9f * unit;
            boxes[i][2] = mid.x + 1.1f * unit;
            boxes[i][3] = mid.y + 1.8f * unit;
            double half = Math.toRadians(face.pose(FaceDetector.Face.EULER_Y)) / 2;
            quaternions[i][0] = 0;
            quaternions[i][1] = (float) Math.sin(half);
            quaternions[i][2] = 0;
            quaternions[i][3] = (float) Math.cos(half);
        }
        return count;
    }
}
