package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * The "dragonfly eye" layer: screens its second input (the compound-eye picture) over the frame,
 * 1 - (1 - frame) * (1 - eye), so the eye pattern only lightens it.
 */
public class GPUImageScreenDragonFlyEyeFilter extends GPUImageTwoInputFilter {
    private static final String SCREEN_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    mediump vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 eye = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(vec3(1.0) - (vec3(1.0) - frame.rgb) * (vec3(1.0) - eye.rgb), frame.a);\n" +
            "}";

    public GPUImageScreenDragonFlyEyeFilter() {
        super(SCREEN_FRAGMENT_SHADER);
    }
}
