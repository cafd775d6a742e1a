/*
 * Masks a camera frame to an elliptical face region and, once a mask image is loaded, uses that
 * image's alpha to cut parts of the region away. The constructor picks a front- or back-camera
 * fragment shader. onInit looks up every uniform, and onInitialized then pushes the stored centre,
 * radii, navigation-bar height, mask and angle into them. onOutputSizeChanged supplies filterWidth
 * and filterHeight, and setCenter mirrors the normalised centre for front-camera frames before
 * sending it. Pixels inside the ellipse keep their RGB, and pixels outside it become fully
 * transparent.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;

import comroidapp.baselib.util.ScreenUtils;

public class GPUImageCutFaceFilter extends GPUImageTwoInputFilter {

    /**
     * Passes the frame coordinate through and rescales the mask coordinate so the mask spans
     * 2*radius pixels vertically and 2*radiusRight horizontally, measured from the navigation-bar
     * edge. The three y steps reduce to (y*filterHeight - navigationSize)/(2*radius). With
     * filterHeight 1920, navigationSize 120, radius 300 and y 0.5 this is (960-120)/600 = 1.4. The
     * x coordinate becomes x*filterWidth/(2*radiusRight).
     */
    public static final String FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float radiusRight;\n" +
            "uniform highp float filterWidth;\n" +
            "uniform highp float filterHeight;\n" +
            "uniform highp float navigationSize;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position =  position ;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    float realVerticalSize = filterHeight - navigationSize;\n" +
            "    textureCoordinate2.y = textureCoordinate2.y -navigationSize/filterHeight;\n" +
            "    textureCoordinate2.y = textureCoordinate2.y *filterHeight/realVerticalSize;\n" +
            "    textureCoordinate2.y = textureCoordinate2.y *realVerticalSize/2.0/radius;\n" +
            "    textureCoordinate2.x = textureCoordinate2.x *filterWidth/2.0/radiusRight;\n" +
            "}";
    /**
     * Front-camera shader. maskDiffX and maskDiffY place the mask's corner at the centre minus the
     * radii, in mask units. With filterWidth 1080, centre.y 0.5, radiusRight 270 and an angle
     * other than 90, maskDiffX = (540-270)/540 = 0.5, so the mask is sampled at x-0.5. The ellipse
     * test uses radius along the filterHeight axis and radiusRight along the filterWidth axis.
     * Inside it, onoff above 1.0 gives the frame colour with alpha 1 minus the mask's alpha;
     * otherwise the frame pixel is unchanged. Outside it, both branches give transparent black.
     */
    public static final String FILTER_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float onoff;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp vec2 leftEyeCenterPosition;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float radiusRight;\n" +
            "uniform highp float filterWidth;\n" +
            "uniform highp float filterHeight;\n" +
            "uniform highp float navigationSize;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    float realVerticalSize = filterHeight - navigationSize;\n" +
            "    float maskDiffX = 0.0 ;\n" +
            "    if (angle==90.0)\n" +
            "    {\n" +
            "        maskDiffX = filterWidth-leftEyeCenterPosition.y*filterWidth-radiusRight ;\n" +
            "    } else {\n" +
            "        maskDiffX = leftEyeCenterPosition.y*filterWidth-radiusRight ;\n" +
            "    }\n" +
            "    maskDiffX = maskDiffX/2.0/radiusRight ;\n" +
            "    float maskDiffY = 0.0 ;\n" +
            "    if (angle==90.0)\n" +
            "    {\n" +
            "        maskDiffY = leftEyeCenterPosition.x*filterHeight-radius -navigationSize;\n" +
            "        maskDiffY = maskDiffY/2.0/radius ;\n" +
            "    } else {\n" +
            "        maskDiffY = filterHeight-leftEyeCenterPosition.x*filterHeight-radius - navigationSize ;\n" +
            "        maskDiffY = maskDiffY/2.0/radius;\n" +
            "    }\n" +
            "    vec2 shift = vec2(-maskDiffX,-maskDiffY);\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\t  highp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2+shift);\n" +
            "    float originalX = textureCoordinate.x * filterHeight  ;\n" +
            "    float originalY = textureCoordinate.y * filterWidth ;\n" +
            "    float diffX = originalX - leftEyeCenterPosition.x*filterHeight;\n" +
            "    float diffY = originalY + leftEyeCenterPosition.y*filterWidth -filterWidth;\n" +
            "    float diffX2 = diffX/radius;\n" +
            "    float diffY2 = diffY/radiusRight;\n" +
            "    float test = textureCoordinate2.x -maskDiffX;\n" +
            "    float test2 = textureCoordinate2.y  -maskDiffY;\n" +
            "    if(diffX2*diffX2+ diffY2*diffY2  < 1.0)\n" +
            "    {\n" +
            "        if (onoff > 1.0)\n" +
            "        {\n" +
            "            highp vec4 color_f = vec4(0.0,0.0,0.0,0.0);\n" +
            "            color_f[0] = color[0];\n" +
            "            color_f[1] = color[1];\n" +
            "            color_f[2] = color[2];\n" +
            "            color_f[3] = 1.0 - mask[3];\n" +
            "            gl_FragColor = color_f;\n" +
            "        } else\n" +
            "            gl_FragColor = color;\n" +
            "    } else {\n" +
            "        if (test <= 1.0 && test >= 0.0 && test2 >= 0.0 && test2 <=1.0)\n" +
            "          gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "        else\n" +
            "          gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "    }  \n" +
            "}";


    /**
     * Back-camera variant: the mask offset uses the mirrored centre.y for both angles. The ellipse
     * centre is mirrored on both axes unless angle is exactly 270.0, where it matches the
     * front-camera formula.
     */
    public static final String FILTER_FRAGMENT_SHADER_BACKCAM = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float onoff;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp vec2 leftEyeCenterPosition;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float radiusRight;\n" +
            "uniform highp float filterWidth;\n" +
            "uniform highp float filterHeight;\n" +
            "uniform highp float navigationSize;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    float realVerticalSize = filterHeight - navigationSize;\n" +
            "    float maskDiffX = 0.0 ;\n" +
            "    if (angle==90.0)\n" +
            "    {\n" +
            "        maskDiffX = filterWidth-leftEyeCenterPosition.y*filterWidth-radiusRight ;\n" +
            "    } else {\n" +
            "        maskDiffX = filterWidth-leftEyeCenterPosition.y*filterWidth-radiusRight ;\n" +
            "    }\n" +
            "    maskDiffX = maskDiffX/2.0/radiusRight ;\n" +
            "    float maskDiffY = 0.0 ;\n" +
            "    if (angle==90.0)\n" +
            "    {\n" +
            "        maskDiffY = filterHeight-leftEyeCenterPosition.x*filterHeight-radius - navigationSize;\n" +
            "        maskDiffY = maskDiffY/2.0/radius ;\n" +
            "    } else {\n" +
            "        maskDiffY = filterHeight-leftEyeCenterPosition.x*filterHeight-radius - navigationSize ;\n" +
            "        maskDiffY = maskDiffY/2.0/radius;\n" +
            "    }\n" +
            "    vec2 shift = vec2(-maskDiffX,-maskDiffY);\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\t  highp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2+shift);\n" +
            "    float originalX = textureCoordinate.x * filterHeight  ;\n" +
            "    float originalY = textureCoordinate.y * filterWidth ;\n" +
            "    float diffX = originalX + leftEyeCenterPosition.x*filterHeight-filterHeight;\n" +
            "    float diffY = originalY - leftEyeCenterPosition.y*filterWidth;\n" +
            "    if (angle==270.0)\n" +
            "    {\n" +
            "        diffX = originalX - leftEyeCenterPosition.x*filterHeight;\n" +
            "        diffY = originalY +leftEyeCenterPosition.y*filterWidth- filterWidth ;\n" +
            "    }\n" +
            "    float diffX2 = diffX/radius;\n" +
            "    float diffY2 = diffY/radiusRight;\n" +
            "    float test = textureCoordinate2.x -maskDiffX;\n" +
            "    float test2 = textureCoordinate2.y  -maskDiffY;\n" +
            "    if(diffX2*diffX2+ diffY2*diffY2  < 1.0)\n" +
            "    {\n" +
            "        if (onoff > 1.0)\n" +
            "        {\n" +
            "            highp vec4 color_f = vec4(0.0,0.0,0.0,0.0);\n" +
            "            color_f[0] = color[0];\n" +
            "            color_f[1] = color[1];\n" +
            "            color_f[2] = color[2];\n" +
            "            color_f[3] = 1.0 - mask[3];\n" +
            "            gl_FragColor = color_f;\n" +
            "        } else\n" +
            "            gl_FragColor = color;\n" +
            "    } else {\n" +
            "        if (test <= 1.0 && test >= 0.0 && test2 >= 0.0 && test2 <=1.0)\n" +
            "          gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "        else\n" +
            "          gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "    }  \n" +
            "}";

    /**
     * -1 means no override; while both stay -1, onOutputSizeChanged derives the aspect ratio from
     * the real output size.
     */
    private int mOverrideWidth = -1;
    private int mOverrideHeight = -1;

    private float mAspectRatio;
    private int mAspectRatioLocation;

    /**
     * Centre actually sent to leftEyeCenterPosition, after front-camera mirroring; its components
     * are normalised, since setCenter flips them as 1.0 minus the value.
     */
    private PointF mLeftEyeCenter;
    /** The centre as last given, before mirroring; onInitialized passes it to setCenter again. */
    private PointF mRawCenter;
    private int mLeftEyeCenterLocation;

    /**
     * Vertical half-axis of the ellipse in pixels along filterHeight; it also sets the mask's
     * height to twice this value. It must be non-zero, as both shaders divide by it.
     */
    private float mRadius;
    private int mRadiusLocation;

    /**
     * Horizontal half-axis in pixels along filterWidth; it sets the mask width to twice this value
     * and must also be non-zero.
     */
    private float mRadiusRight;
    private int mRadiusLocationRight;

    private float mWidth;
    private int mWidthLocation;

    private float mHeight;
    private int mHeightLocation;

    /**
     * Pixel height of the navigation bar, subtracted in both shaders from the vertical mask
     * position.
     */
    private float mNaviGationBarSize;
    private int mNaviGationBarSizeLocation;

    /**
     * Mask switch: only values above 1.0 make the shader apply the mask alpha; prepareMask sets
     * 1.1 once a mask bitmap decodes.
     */
    private float mOnOff;
    private int mOnOffLocation;

    /**
     * Stored as given, but setAngle sends only 90 or 270 to the shader.
     */
    private int mAngle;
    private int mAngleLocation;

    private String mMaskFilePath;
    private boolean mIsFrontCamera;

    /**
     * Starts with centre (0,0); the real centre comes later from setCenter.
     */
    public GPUImageCutFaceFilter(boolean isFrontCamera) {
        this(0, 0, new PointF(0, 0), isFrontCamera);
    }

    public GPUImageCutFaceFilter(float width, float height, PointF region, boolean isFrontCamera) {
        // The camera flag picks the fragment shader once, at construction; setControlParameter
        // later changes only the mirroring in setCenter, not the compiled shader.
        super(FILTER_VERTEX_SHADER, isFrontCamera ? FILTER_FRAGMENT_SHADER : FILTER_FRAGMENT_SHADER_BACKCAM);
        mLeftEyeCenter = region;
        mRawCenter = region;
        mIsFrontCamera = isFrontCamera;
    }

    public void setNavigationBarSize() {
        // Reads the height through the application context, so no Context argument is needed;
        // onInitialized calls this so the uniform is set after its location is known.
        mNaviGationBarSize = ScreenUtils.getNavigationBarHeight(AppContext.getInstance().getBaseContext());
        setFloat(mNaviGationBarSizeLocation, mNaviGationBarSize);
    }

    private void setAspectRatio(final float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, aspectRatio);
    }

    public void setRadius(final float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, radius);
    }

    public void setRadiusRight(final float radius) {
        mRadiusRight = radius;
        setFloat(mRadiusLocationRight, mRadiusRight);
    }

    public float getRadius() {
        return mRadius;
    }

    public float getRadiusRight() {
        return mRadiusRight;
    }

    public void setWidth(final float width) {
        mWidth = width;
        setFloat(mWidthLocation, mWidth);
    }

    public void setHeight(final float height) {
        mHeight = height;
        setFloat(mHeightLocation, mHeight);
    }

    public void setOnOff(final float onOff) {
        mOnOff = onOff;
        setFloat(mOnOffLocation, mOnOff);
    }

    public void setAngle(final int angle) {
        mAngle = angle;
        // Any angle other than 90, including 0 or 180, is sent as 270, matching the two layouts
        // the shaders handle.
        if (mAngle == 90) {
            setFloat(mAngleLocation, 90);
        } else {
            setFloat(mAngleLocation, 270);
        }
    }

    /**
     * Does nothing when no path is set or the file fails to decode, leaving onoff at its previous
     * value. On success the bitmap becomes the second input texture, and onoff 1.1 turns masking
     * on.
     */
    public void prepareMask() {
        if (!TextUtils.isEmpty(mMaskFilePath)) {
            Bitmap filterBitmap = BitmapFactory.decodeFile(mMaskFilePath);
            if (filterBitmap != null) {
                super.setBitmap(filterBitmap);
                setOnOff(1.1f);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Setters called before this store their value but target an unset location (the int field
        // default 0), which is why onInitialized pushes the stored values again.
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        mLeftEyeCenterLocation = GLES20.glGetUniformLocation(getProgram(), "leftEyeCenterPosition");
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mRadiusLocationRight = GLES20.glGetUniformLocation(getProgram(), "radiusRight");
        mWidthLocation = GLES20.glGetUniformLocation(getProgram(), "filterWidth");
        mHeightLocation = GLES20.glGetUniformLocation(getProgram(), "filterHeight");
        mOnOffLocation = GLES20.glGetUniformLocation(getProgram(), "onoff");
        mNaviGationBarSizeLocation = GLES20.glGetUniformLocation(getProgram(), "navigationSize");
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uses the raw centre so mirroring is computed afresh with the current camera flag and
        // angle; passing mLeftEyeCenter would mirror an already mirrored point.
        setCenter(mRawCenter);
        setRadius(mRadius);
        setRadiusRight(mRadiusRight);
        setNavigationBarSize();
        // Loads the mask only after the program exists so the bitmap can be bound as the second
        // texture.
        prepareMask();
        setAngle(mAngle);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        if (mOverrideWidth != -1 || mOverrideHeight != -1) {
            mAspectRatio = (float) mOverrideHeight / mOverrideWidth;
            setAspectRatio(mAspectRatio);
            super.onOutputSizeChanged(width, height);
        } else {
            // Example: output 1080x1920 gives aspect 0.5625, the parent is told 1920x1080, and
            // filterWidth and filterHeight become 1080 and 1920.
            mAspectRatio = (float) width / height;
            setAspectRatio(mAspectRatio);
            // the parent gets the size swapped, the shader works on the rotated frame
            super.onOutputSizeChanged(height, width);
            // The shaders scale textureCoordinate.x by filterHeight and .y by filterWidth, which
            // fits the swapped size given to the parent.
            setWidth((float) width);
            setHeight((float) height);
        }
    }

    /**
     * Sets the angle before the flag and does not resend the centre, so the mirrored centre
     * changes only on the next setCenter or onInitialized.
     */
    public void setControlParameter(int angle, boolean isFrontCam) {
        mAngle = angle;
        setAngle(mAngle);
        mIsFrontCamera = isFrontCam;
    }

    /**
     * Returns the mirrored centre, not the value last given to setCenter.
     */
    public PointF getRegion() {
        return mLeftEyeCenter;
    }

    public void setCenter(PointF center) {
        mRawCenter = center;
        // front camera frames are mirrored, so flip the axis that matches the rotation
        if (mIsFrontCamera) {
            // At 270 the front camera flips y, and at 90 it flips x. For example, centre (0.3,
            // 0.4) becomes (0.3, 0.6) at 270 and (0.7, 0.4) at 90. Any other angle keeps the
            // previous mLeftEyeCenter.
            if (mAngle == 270) {
                mLeftEyeCenter = new PointF(center.x, 1.0f - center.y);
            } else if (mAngle == 90) {
                mLeftEyeCenter = new PointF(1.0f - center.x, center.y);
            }
        } else {
            mLeftEyeCenter = new PointF(center.x,  center.y);
        }
        setPoint(mLeftEyeCenterLocation, mLeftEyeCenter);
    }

    /**
     * Only stored here; the file is read by prepareMask, which onInitialized calls.
     */
    public void setMaskFilePath(String maskFilePath) {
        mMaskFilePath = maskFilePath;
    }
}
