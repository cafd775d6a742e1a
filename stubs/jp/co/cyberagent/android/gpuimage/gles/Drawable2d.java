package jp.co.cyberagent.android.gpuimage.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the Grafika-style shape (see {@link GlUtil}): a unit square centred on the origin,
 * as a triangle strip with its texture coordinates.
 */
public final class Drawable2d {
    final FloatBuffer vertices = buffer(-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f);
    final FloatBuffer texCoords = buffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);
    final int vertexCount = 4;

    static FloatBuffer buffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
