package jp.co.cyberagent.android.gpuimage.gles;

import android.opengl.Matrix;

/**
 * Stand-in for the Grafika-style sprite (see {@link GlUtil}): a {@link Drawable2d} with a texture,
 * a position, a rotation in degrees and a scale in pixels. The texture is -1 until one is set.
 */
public final class Sprite2d {
    private final Drawable2d drawable;
    private int textureId = -1;
    private float posX;
    private float posY;
    private float angle;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private final float[] modelView = new float[16];
    private final float[] mvp = new float[16];

    public Sprite2d(Drawable2d drawable) {
        this.drawable = drawable;
    }

    public int getTexture() {
        return textureId;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public void setRotation(float angle) {
        this.angle = angle;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public float[] getModelViewMatrix() {
        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, posX, posY, 0f);
        Matrix.rotateM(modelView, 0, angle, 0f, 0f, 1f);
        Matrix.scaleM(modelView, 0, scaleX, scaleY, 1f);
        return modelView;
    }

    /** Draws the sprite through {@code projection} (pixels to clip space). */
    public void draw(Texture2dProgram program, float[] projection) {
        Matrix.multiplyMM(mvp, 0, projection, 0, getModelViewMatrix(), 0);
        program.draw(mvp, drawable.vertices, drawable.vertexCount, textureId, GlUtil.IDENTITY_MATRIX, drawable.texCoords);
    }
}
