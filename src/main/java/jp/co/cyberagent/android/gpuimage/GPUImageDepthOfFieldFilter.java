package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Depth of field: keeps a circle, or a band across the picture, sharp and blurs the rest, more so
 * the farther a point lies outside it (full blur at 1.5 times the sharp size). Sizes are in pixels
 * of the picture given by {@link #setOverrideDimension}; the band's angle is in degrees.
 */
public class GPUImageDepthOfFieldFilter extends GPUImageFilter {
    private static final String DEPTH_OF_FIELD_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 imageSize;\n" +
            "uniform highp vec2 focusCenter;\n" +
            "uniform highp float focusSize;\n" +
            "uniform highp float linear;\n" +
            "uniform highp vec2 bandNormal;\n" +
            "void main() {\n" +
            "    highp vec2 offset = textureCoordinate * imageSize - focusCenter;\n" +
            "    highp float distance = linear > 0.5 ? abs(dot(offset, bandNormal)) : length(offset);\n" +
            "    highp float amount = smoothstep(focusSize, focusSize * 1.5, distance);\n" +
            "    highp vec2 step = amount * max(imageSize.x, imageSize.y) / 200.0 / imageSize;\n" +
            "    lowp vec4 sum = vec4(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step);\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = sum / 25.0;\n" +
            "}";

    private float width = 1;
    private float height = 1;
    private float centerX;
    private float centerY;
    private float focusSize;
    private boolean linear;
    private float angle;

    public GPUImageDepthOfFieldFilter() {
        super(NO_FILTER_VERTEX_SHADER, DEPTH_OF_FIELD_FRAGMENT_SHADER);
    }

    public void setOverrideDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A sharp circle of {@code radius} around ({@code centerX}, {@code centerY}). */
    public void setCircleFilterParameter(float radius, float centerX, float centerY) {
        set(false, radius, centerX, centerY, 0);
    }

    /** A sharp band {@code height} across, through ({@code centerX}, {@code centerY}), turned by {@code angle} degrees. */
    public void setLinearFilterParameter(float height, float centerX, float centerY, float angle) {
        set(true, height / 2, centerX, centerY, angle);
    }

    private void set(boolean linear, float focusSize, float centerX, float centerY, float angle) {
        this.linear = linear;
        this.focusSize = focusSize;
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        if (isInitialized()) {
            upload();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        upload();
    }

    private void upload() {
        int program = getProgram();
        setFloatVec2(GLES20.glGetUniformLocation(program, "imageSize"), new float[]{width, height});
        setFloatVec2(GLES20.glGetUniformLocation(program, "focusCenter"), new float[]{centerX, centerY});
        setFloat(GLES20.glGetUniformLocation(program, "focusSize"), focusSize);
        setFloat(GLES20.glGetUniformLocation(program, "linear"), linear ? 1f : 0f);
        double radians = Math.toRadians(angle);
        setFloatVec2(GLES20.glGetUniformLocation(program, "bandNormal"),
                new float[]{(float) -Math.sin(radians), (float) Math.cos(radians)});
    }
}
