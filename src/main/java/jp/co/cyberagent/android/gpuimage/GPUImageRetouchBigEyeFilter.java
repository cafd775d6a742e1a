/*
 * Renders an eye-enlarging warp: the fragment shader pulls each texture lookup toward two eye
 * centers, so pixels within a radius of each center look magnified. onInit looks up the uniform
 * locations, and onInitialized then uploads the stored radius, strength and centers.
 * onOutputSizeChanged supplies the aspect ratio that keeps the warp area circular.
 * setControlParameter sets the angle and camera side that setLeftCenter and setRightCenter use to
 * remap incoming normalized eye points before uploading them.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GPUImageRetouchBigEyeFilter extends GPUImageFilter {
    private static final int MAX_DETECTED_FACE_COUNT = 4;

    /**
     * The coordinate is warped by the left eye, then that result by the right eye with its own
     * radius; y is stretched about 0.5 by aspectRatio only for the distance test. Inside the
     * radius alpha = 1 - scaleRatio * (r/radius - 1)^2, so with scaleRatio 0.2 alpha is 0.8 at the
     * center, 0.95 at half radius and 1 at the rim, giving magnification that fades into unwarped
     * pixels.
     */
    public static final String BIG_EYE_SHADER = ""
    + "precision highp float;\n\n"
    + "varying highp vec2 textureCoordinate;\n\n"
    + "uniform sampler2D inputImageTexture;\n\n"
    + "uniform highp float scaleRatio;\n"
    + "uniform highp float radius;\n"
    + "uniform highp float radiusRight;\n"
    + "uniform highp vec2 leftEyeCenterPosition;\n"
    + "uniform highp vec2 rightEyeCenterPosition;\n"
    + "uniform float aspectRatio;\n\n"
    + "highp vec2 warpPositionToUse(vec2 centerPostion, vec2 currentPosition, float radius, float scaleRatio, float aspectRatio)\n"
    + "{\n"
    + "    vec2 positionToUse = currentPosition;\n\n"
    + "    vec2 currentPositionToUse = vec2(currentPosition.x, currentPosition.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n"
    + "    vec2 centerPostionToUse = vec2(centerPostion.x, centerPostion.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n\n"
    + "    float r = distance(currentPositionToUse, centerPostionToUse);\n\n"
    + "    if(r < radius)\n"
    + "    {\n"
    + "        float alpha = 1.0 - scaleRatio * pow(r / radius - 1.0, 2.0);\n"
    + "        positionToUse = centerPostion + alpha * (currentPosition - centerPostion);\n"
    + "        //positionToUse = vec2(0,0);\n"
    + "    }\n\n"
    + "    //if(r < radius && r > radius * 0.9)\n"
    + "    //{\n"
    + "    //    positionToUse = vec2(0,0);\n"
    + "    //}\n\n"
    + "    return positionToUse;\n\n"
    + "}\n"
    + "void main()\n"
    + "{\n"
    + "    vec2 positionToUse = textureCoordinate;\n\n"
    + "    positionToUse = warpPositionToUse(leftEyeCenterPosition, positionToUse, radius, scaleRatio, aspectRatio);\n"
    + "    positionToUse = warpPositionToUse(rightEyeCenterPosition, positionToUse, radiusRight, scaleRatio, aspectRatio);\n\n\n"
    + "    gl_FragColor = texture2D(inputImageTexture, positionToUse);   \n"
    + "}\n";

    private int mScaleRatioLocation;
    private float mScaleRatio;
    
    private int mRadiusLocation;
    private float mRadius;
    private int mRadiusLocationRight;
    private float mRadiusRight;
    private int mAspectRatioLocation;
    private float mAspectRatio;

    private int mLeftEyeCenterLocation;
    private PointF mLeftEyeCenter = new PointF();
    private int mRightEyeCenterLocation;
    private PointF mRightEyeCenter = new PointF();

    /**
     * -1 in both means no override, so the aspect ratio comes from the real output size.
     */
    public int mOverrideWidth = -1, mOverrideHeight = -1;
    private int mAngle;
    private boolean mIsFrontCamera;

    /**
     * Both radii start equal, and angle 0 with a front camera means later centers are stored
     * unchanged. The given PointF objects are kept by reference.
     */
    public GPUImageRetouchBigEyeFilter(float radius, float scale, PointF leftEyeCenter, PointF rightEyeCenter) {
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n \n"
                + "varying vec2 textureCoordinate;\n \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", BIG_EYE_SHADER);
        mRadius = radius;
        mRadiusRight = radius;
        mScaleRatio = scale;
        mLeftEyeCenter = leftEyeCenter;
        mRightEyeCenter = rightEyeCenter;
        mAngle = 0;
        mIsFrontCamera = true;
    }

    /**
     * A radius of 0 makes the shader's r < radius test always false, so the input is drawn
     * unwarped until a radius is set.
     */
    public GPUImageRetouchBigEyeFilter() {
        this(0f, 0f, new PointF(0,0), new PointF(0, 0));
    }

    public GPUImageRetouchBigEyeFilter(int overrideWidth, int overrideHeight, float radius, float scale, PointF leftEyeCenter, PointF rightEyeCenter) {
        this(radius, scale, leftEyeCenter, rightEyeCenter);
        mOverrideWidth = overrideWidth;
        mOverrideHeight = overrideHeight;
    }

    @Override
    public void onInit() {
        super.onInit();
        mScaleRatioLocation = GLES20.glGetUniformLocation(getProgram(), "scaleRatio");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");

        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mRadiusLocationRight = GLES20.glGetUniformLocation(getProgram(), "radiusRight");

        mLeftEyeCenterLocation = GLES20.glGetUniformLocation(getProgram(), "leftEyeCenterPosition");
        mRightEyeCenterLocation = GLES20.glGetUniformLocation(getProgram(), "rightEyeCenterPosition");
    }

    /**
     * Runs after onInit, so the uniform locations are valid here; every stored value except the
     * aspect ratio, which onOutputSizeChanged sends, is re-sent.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setScale(mScaleRatio);
        setRadius(mRadius);
        setRadiusRight(mRadiusRight);
        setPoint(mLeftEyeCenterLocation, mLeftEyeCenter);
        setPoint(mRightEyeCenterLocation, mRightEyeCenter);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Without an override the ratio is width / height, e.g. 1080 x 1920 gives 0.5625, and the
        // base class gets the size with width and height swapped; otherwise the ratio is
        // overrideHeight / overrideWidth and the size passes through unchanged. Both fields must
        // be -1 to take this first branch.
        if (mOverrideWidth == -1 && mOverrideHeight == -1) {
            mAspectRatio = (float)width / height;
            setAspectRatio(mAspectRatio);
            super.onOutputSizeChanged(height, width);
        } else {
            mAspectRatio = (float)mOverrideHeight / mOverrideWidth;
            setAspectRatio(mAspectRatio);
            super.onOutputSizeChanged(width, height);
        }
    }

    private void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, mAspectRatio);
    }

    /**
     * Only stores the values; they apply at the next onOutputSizeChanged.
     */
    public void setOverrideDimension(int overrideWidth, int overrideHeight) {
        mOverrideWidth = overrideWidth;
        mOverrideHeight = overrideHeight;
    }

    /**
     * Gives both eyes this radius; the two-argument overload sets them separately.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, mRadius);
        setRadiusRight(mRadius);
    }

    public void setRadiusRight(float radius) {
        mRadiusRight = radius;
        setFloat(mRadiusLocationRight, mRadiusRight);
    }

    public void setRadius(float radius, float radiusRight) {
        mRadius = radius;
        setFloat(mRadiusLocation, mRadius);

        mRadiusRight = radiusRight;
        setFloat(mRadiusLocationRight, mRadiusRight);
    }

    public void setScale(float scale) {
        mScaleRatio = scale;
        setFloat(mScaleRatioLocation, mScaleRatio);
    }

    /**
     * A front camera at 90 reflects the point through the center, e.g. (0.3, 0.4) becomes (0.7,
     * 0.6); any other front angle keeps it. A back camera flips y at 270 and x at 90; at any other
     * angle the old center is kept and re-uploaded.
     */
    public void setLeftCenter(PointF leftEyeCenter) {
        if (mIsFrontCamera) {
            if (mAngle == 270) {
                mLeftEyeCenter = leftEyeCenter;
            }
            else if (mAngle == 90) {
                mLeftEyeCenter = new PointF(1 - leftEyeCenter.x, 1 - leftEyeCenter.y);
            }
            else {
                mLeftEyeCenter = leftEyeCenter;
            }
        } else {
            if (mAngle == 270) {
                mLeftEyeCenter = new PointF(leftEyeCenter.x, 1 - leftEyeCenter.y);
            }
            else if (mAngle == 90) {
                mLeftEyeCenter = new PointF(1 - leftEyeCenter.x, leftEyeCenter.y);
            }
        }
        setPoint(mLeftEyeCenterLocation, mLeftEyeCenter);
    }

    /**
     * Same remapping as setLeftCenter, applied to the right eye.
     */
    public void setRightCenter(PointF rightEyeCenter) {
        if (mIsFrontCamera) {
            if (mAngle == 270) {
                mRightEyeCenter = rightEyeCenter;
            }
            else if (mAngle == 90) {
                mRightEyeCenter = new PointF(1 - rightEyeCenter.x, 1 - rightEyeCenter.y);
            }
            else {
                mRightEyeCenter = rightEyeCenter;
            }
        } else {
            if (mAngle == 270) {
                mRightEyeCenter = new PointF(rightEyeCenter.x, 1 - rightEyeCenter.y);
            }
            else if (mAngle == 90) {
                mRightEyeCenter = new PointF(1 - rightEyeCenter.x, rightEyeCenter.y);
            }
        }
        setPoint(mRightEyeCenterLocation, mRightEyeCenter);
    }

    /**
     * Affects only later setLeftCenter and setRightCenter calls; centers already uploaded are not
     * remapped, so call this first.
     */
    public void setControlParameter(int angle, boolean isFrontCamera) {
        mAngle = angle;
        mIsFrontCamera = isFrontCamera;
    }
}
