/*
 * Draws the frame with the base program, then draws the stored points over it in green with a
 * second program. It uses 6-pixel points, or line segments between consecutive points for the
 * GL_LINES subclass. setFacePoints can run while drawing goes on. It builds a new direct buffer
 * and publishes it through volatile fields, and onDraw reads each field once into a local.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Draws the frame and then the face landmarks over it as green dots; the points are x,y pairs in
 * clip space (-1..1), as FaceLayer.getFacePoints gives them.
 */
public class GPUImageFacePointsFilter extends GPUImageFilter {
    private static final String MARK_VERTEX = ""
            + "attribute vec4 position;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    gl_PointSize = 6.0;\n"
            + "}\n";
    private static final String MARK_FRAGMENT = ""
            + "precision mediump float;\n"
            + "void main() {\n"
            + "    gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);\n"
            + "}\n";

    private final int drawMode;
    private int markProgram;
    private volatile FloatBuffer points;
    private volatile int pointCount;

    public GPUImageFacePointsFilter() {
        this(GLES20.GL_POINTS);
    }

    GPUImageFacePointsFilter(int drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public void onInit() {
        super.onInit();
        markProgram = OpenGlUtils.loadProgram(MARK_VERTEX, MARK_FRAGMENT);
    }

    /** Null or empty draws no marks. */
    public void setFacePoints(float[] facePoints) {
        // A single float or null clears the marks.
        if (facePoints == null || facePoints.length < 2) {
            pointCount = 0;
            return;
        }
        // glVertexAttribPointer reads client arrays only from a direct, native-order buffer; each
        // float is four bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(facePoints.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds so GL reads from the first point.
        buffer.put(facePoints).position(0);
        points = buffer;
        // An odd length drops the last float: 5 floats give 2 points.
        pointCount = facePoints.length / 2;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        int count = pointCount;
        // Marks go over the frame just drawn; before initialisation there is no mark program yet.
        if (count == 0 || !isInitialized()) {
            return;
        }
        FloatBuffer buffer = points;
        // Count and buffer are read separately, so a count from a newer, longer array is cut to
        // what this buffer holds.
        count = Math.min(count, buffer.capacity() / 2);
        GLES20.glUseProgram(markProgram);
        int position = GLES20.glGetAttribLocation(markProgram, "position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(position);
        // In GL_LINES mode each pair of points is one segment: 8 points draw 4 lines.
        GLES20.glDrawArrays(drawMode, 0, count);
        GLES20.glDisableVertexAttribArray(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mark program is deleted along with the base program.
        GLES20.glDeleteProgram(markProgram);
    }
}
