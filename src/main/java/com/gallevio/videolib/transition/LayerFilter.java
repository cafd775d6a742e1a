/*
 * Draws its input scaled and moved along x by a transform matrix, with every channel multiplied by
 * alpha. Track.update calls setTransition for each time, and the getters read back the last values
 * set. Values set before the GL program exists stay in the fields and are sent again in
 * onInitialized, since the uniform locations are only looked up in onInit.
 */
package com.gallevio.videolib.transition;

import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A slideshow layer: draws its input scaled, moved along x and faded, as a Track sets it.
 */
public class LayerFilter extends GPUImageFilter {
    /**
     * Only the vertex positions are transformed; texture coordinates pass through, so the whole
     * image moves as one quad.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    /**
     * All four channels, alpha included, are scaled: at alpha 0.5 an opaque white texel comes out
     * as (0.5, 0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float alpha;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n"
            + "}";

    /**
     * Defaults match the rest values Track uses outside any keyframe.
     */
    private float scale = 1f;
    private float translateX;
    private float alpha = 1f;
    private int transformLocation;
    private int alphaLocation;

    public LayerFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformLocation = GLES20.glGetUniformLocation(getProgram(), "transformMatrix");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Resends the stored values now that the locations are valid.
        setTransition(scale, translateX, alpha);
    }

    public void setTransition(float scale, float translateX, float alpha) {
        this.scale = scale;
        this.translateX = translateX;
        this.alpha = alpha;
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        // Translate then scale gives T·S, so a vertex is scaled first and then moved: x 1 with
        // scale 0.5 and translateX 0.5 lands at 1.0.
        Matrix.translateM(transform, 0, translateX, 0f, 0f);
        Matrix.scaleM(transform, 0, scale, scale, 1f);
        // GPUImageFilter's setters queue the upload to run on the GL thread at the next draw.
        setUniformMatrix4f(transformLocation, transform);
        setFloat(alphaLocation, alpha);
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getAlpha() {
        return alpha;
    }
}
