/*
 * Pixelates the frame: the fragment shader snaps each texture coordinate to the centre of its tile
 * and samples there, so a whole tile takes one colour. The tile size is stored so that
 * onInitialized can upload it once the program exists. onOutputSizeChanged supplies the
 * width/height ratio that makes the tiles square in pixels.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Breaks the frame into square tiles of one colour each, taken from the tile's centre; the tile
 * size is a fraction of the frame width.
 */
public class GPUImageMosaicFilter extends GPUImageFilter {
    /**
     * Tile height in texture space is tileSize times width/height. For example, tileSize 0.1 on a
     * 1500x1000 output gives a 0.1 x 0.15 tile, which is 150 px each way; x 0.23 snaps to
     * (floor(2.3)+0.5)*0.1 = 0.25.
     */
    private static final String MOSAIC_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float tileSize;\n" +
            "uniform highp float aspectRatio;\n" +
            "void main() {\n" +
            "    highp vec2 tile = vec2(tileSize, tileSize * aspectRatio);\n" +
            "    highp vec2 centre = (floor(textureCoordinate / tile) + 0.5) * tile;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, centre);\n" +
            "}";

    private float tileSize;
    private int tileSizeLocation;
    private int aspectRatioLocation;

    public GPUImageMosaicFilter(float tileSize) {
        super(NO_FILTER_VERTEX_SHADER, MOSAIC_FRAGMENT_SHADER);
        this.tileSize = tileSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        tileSizeLocation = GLES20.glGetUniformLocation(getProgram(), "tileSize");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTileSize(tileSize);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero height would divide by zero, so the ratio falls back to 1.
        setFloat(aspectRatioLocation, height == 0 ? 1f : (float) width / height);
    }

    public void setTileSize(float tileSize) {
        this.tileSize = tileSize;
        setFloat(tileSizeLocation, tileSize);
    }
}
