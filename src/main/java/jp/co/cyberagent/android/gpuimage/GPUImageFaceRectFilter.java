package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Draws the frame and then each face's box over it, from the line pairs (two x,y ends each, in
 * clip space) that FaceLayer.getFaceRectPoints gives.
 */
public class GPUImageFaceRectFilter extends GPUImageFacePointsFilter {
    public GPUImageFaceRectFilter() {
        super(GLES20.GL_LINES);
    }
}
