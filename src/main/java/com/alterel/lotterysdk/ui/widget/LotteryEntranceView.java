/*
 * Draws a circular lottery wheel and animates it as an entrance effect. The wheel has an outer
 * ring, alternating sectors, a centre disc, a triangular pointer, and either rays or blinking
 * bulbs. A bit set chooses which parts onDraw paints, and animators change scale, pointer length
 * and rotation fields before each invalidate. show moves the state from STOPPED to STARTED and
 * plays the simple or rich animator set. When a run ends, the shared listener either schedules a
 * repeat after mPeriod or posts terminate, which resets the view to a static full wheel and sets
 * the state back to STOPPED.
 */
package com.alterel.lotterysdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.BitSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A square custom view; onMeasure must run before drawing, because every radius and point below
 * comes from the measured viewport.
 */
@TargetApi(11)
public class LotteryEntranceView extends View {

    // 整个转盘被分成十片，每片36度
    private static final int SECTOR_COUNT = 10;
    private static final float SECTOR_ANGLE = 360f / SECTOR_COUNT;
    /**
     * The 36-degree sector angle in radians, used to place the two base corners of the pointer
     * triangle.
     */
    private static final float SECTOR_RADIAN = (float) (SECTOR_ANGLE * Math.PI / 180);

    // 转盘的出入以及中间圆的半径系数
    private static final float INNER_CIRCLE_SCALE = 0.78f;
    /**
     * Fractions of mRadius: with mRadius 140 the sector circle has radius 109, the white ring 46
     * and the red pointer disc 39, each truncated to int.
     */
    private static final float CENTER_CIRCLE_SCALE = 0.28f;
    private static final float CENTER_OUTSIDE_CIRCLE_SCALE = 0.33f;
    /**
     * Number of bulbs around the rim; each pair of neighbours is spaced 30 degrees apart.
     */
    private static final int LIGHT_COUNT = 12;

    // 气泡出现的频率
    private static final int LIGHT_REFRESH_FREQUENCY = 350;

    private int mRadius;// 转盘半径
    private int mPointerRadius;// 指针中心圆的半径
    private int mCenterOutsideRadius;// 指针中心圆的外圈半径

    private static final int STARTED = 1;
    private static final int STOPPING = 2;
    // 已经停止旋转
    private static final int STOPPED = 3;
    // 展示样式：炫酷
    public static final int STYLE_RICH_SHOW = 1;
    // 展示样式：普通
    public static final int STYLE_SIMPLE_SHOW = 2;
    // 展示样式：直接展示
    public static final int STYLE_DIRECT_SHOW = 3;

    /**
     * Style replayed by the repeat runnable; STYLE_DIRECT_SHOW ends the cycle instead of
     * replaying.
     */
    int mRepeatStyle;

    /**
     * Delay in milliseconds before a repeat; zero or less means no repeat.
     */
    long mPeriod;

    /**
     * Scale from 0 to 1 applied to the outer circle, sectors and centre discs, but not to the
     * pointer or bulbs; it starts at 0, so these parts have no size until an animator or reset
     * sets it.
     */
    float mLocalScale;

    /**
     * Fraction of the full pointer length, animated from 0 to 1 with overshoot.
     */
    float mPointerLengthCoefficient;

    /**
     * Pointer length used to build mPointerPath; drawPointer compares against it so the path is
     * rebuilt only when the length changes.
     */
    private float mPointerLength;

    /**
     * Progress of the ray burst, from 0 to 1, read by drawNeon.
     */
    float mRayCoefficient;

    AnimatorSet mRichAnimator;

    /**
     * Both sets are built once in ensureAnimatorInitialized; they stay null until the first show
     * or repeat.
     */
    AnimatorSet mSimpleAnimator;
    private int mStyle;

    LotteryEntranceView.OnVisualShowListener mListener;
    /**
     * Lifecycle guard: show only proceeds from STOPPED, and onAnimationEnd repeats only while the
     * state is still STARTED.
     */
    AtomicInteger mState = new AtomicInteger(STOPPED);
    /**
     * One bit per LotteryPartKind ordinal; each draw helper paints its part only when its bit is
     * set. The set starts empty, so nothing is drawn before a show.
     */
    final BitSet mDrawModule = new BitSet(
            LotteryPartKind.MAX.ordinal());
    boolean mVisualAnimatorInitialized = false;

    /**
     * The index fields hold whole-degree rotations written by the rotation animators, one for the
     * sector disc and one for the pointer.
     */
    final LotteryEntranceViewState mSectorConfig = new LotteryEntranceViewState(this, (byte) 0);
    final LotteryEntranceViewState mPointerConfig = new LotteryEntranceViewState(this, (byte) 0);

    // 画转盘最外面的圆
    private Paint mOutsidePaint = new Paint();
    // 画扇形
    private final Paint[] mSectorPaint = new Paint[]{new Paint(),
            new Paint()};
    // 指针中心的圆
    private final Paint mPointerPaint = new Paint();
    // 炫酷播放特效光线颜色
    private final Paint mRayPaint = new Paint();
    // 画白色的圆
    private Paint mDefaultPaint = new Paint();
    // 画气泡
    private Paint mLightPaint = new Paint();

    // 画扇形的矩形
    private final RectF mInnerRect = new RectF();

    // 指针三角形的两个底角
    private PointF mStartPoint = new PointF();
    private PointF mEndPoint = new PointF();
    private Path mPointerPath = new Path();

    /**
     * Absolute bulb centres, filled by initLightPos after each measure.
     */
    private PointF[] mLightPos = new PointF[LIGHT_COUNT];
    private int[] mLightColor = new int[]{0xfff9b25f, 0xffffff9a};
    private float mLightRadius;

    /**
     * Toggled by mLightRunnable; it shifts which of the two colours each bulb takes.
     */
    boolean mBlink = false;

    /**
     * Kept so disableVisualShow can remove a pending repeat.
     */
    private Runnable mRepeatRunnable;

    /**
     * Square drawing area inside the padding; its centre is the wheel centre.
     */
    private final Rect mViewport = new Rect();

    /**
     * Blinks the bulbs by flipping mBlink every 350 ms and reposting itself; it runs until
     * removeCallbacks removes it.
     */
    Runnable mLightRunnable = new Runnable() {
        @Override
        public final void run() {
            mBlink = !mBlink;
            invalidate();
            postDelayed(mLightRunnable, LIGHT_REFRESH_FREQUENCY);
        }
    };

    private final AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {

        // Posts the onStarted callback to the view's queue so it runs after the animator's start
        // handling.
        @Override
        public final void onAnimationStart(final Animator animation) {
            post(new Runnable() {
                @Override
                public final void run() {
                    if (null != mListener) {
                        mListener.onStarted();
                    }
                }
            });
        }

        // cancel also ends an animator, and disableVisualShow sets STOPPING before cancelling, so
        // a cancelled run takes the terminate branch. A completed run with a non-direct repeat
        // style and a positive period schedules the next one.
        @Override
        public final void onAnimationEnd(final Animator animation) {
            if (mState.get() == STARTED && mRepeatStyle != STYLE_DIRECT_SHOW && mPeriod > 0) {
                repeat();
            } else {
                terminate();
            }
        }
    };

    public LotteryEntranceView(Context context) {
        super(context);
        initView();
    }

    public LotteryEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Sets up paint colours only; no geometry exists yet because sizes come from onMeasure.
     */
    private void initView() {
        mState.set(STOPPED);
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setDither(true);
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setColor(Color.WHITE);

        mOutsidePaint.setAntiAlias(true);
        mOutsidePaint.setDither(true);
        mOutsidePaint.setAntiAlias(true);
        mOutsidePaint.setColor(0xfff36524);

        mSectorPaint[0].setAntiAlias(true);
        mSectorPaint[0].setDither(true);
        mSectorPaint[0].setAntiAlias(true);
        mSectorPaint[0].setStyle(Paint.Style.FILL);
        mSectorPaint[0].setColor(0xffffef83);

        mSectorPaint[1].setAntiAlias(true);
        mSectorPaint[1].setDither(true);
        mSectorPaint[1].setAntiAlias(true);
        mSectorPaint[1].setStyle(Paint.Style.FILL);
        mSectorPaint[1].setColor(0xffffc75a);

        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setDither(true);
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setColor(0xffdb361b);

        mLightPaint.setAntiAlias(true);
        mLightPaint.setDither(true);
        mLightPaint.setAntiAlias(true);

        mRayPaint.setAntiAlias(true);
        mRayPaint.setDither(true);
        mRayPaint.setAntiAlias(true);
        mRayPaint.setStrokeWidth(5);
        mRayPaint.setColor(0xfff9b25f);

    }

    /**
     * The sector bounds are centred on the origin because drawSector translates the canvas to the
     * wheel centre first.
     */
    private void initSector() {
        int length = (int) (mRadius * INNER_CIRCLE_SCALE);
        mInnerRect.set(-length, -length, length, length);
    }

    /**
     * The base corners lie on the pointer disc at 36 and 144 degrees, which are below the centre
     * in screen coordinates. With mPointerRadius 39 they are about (31.6, 22.9) and (-31.6, 22.9).
     */
    private void initCenterPointer() {
        mPointerRadius = (int) (mRadius * CENTER_CIRCLE_SCALE);
        mCenterOutsideRadius = (int) (mRadius * CENTER_OUTSIDE_CIRCLE_SCALE);
        float x, y;
        x = ((float) mPointerRadius) * (float) Math.cos(SECTOR_RADIAN);
        y = ((float) mPointerRadius) * (float) Math.sin(SECTOR_RADIAN);
        mStartPoint.set(x, y);

        x = ((float) mPointerRadius) * (float) Math.cos(SECTOR_RADIAN * 4);
        y = ((float) mPointerRadius) * (float) Math.sin(SECTOR_RADIAN * 4);
        mEndPoint.set(x, y);
        // A negative length never matches a computed one, so the next drawPointer rebuilds the
        // path for the new size.
        mPointerLength = -1.0f;
    }

    /**
     * Bulbs sit in absolute coordinates, unlike the other parts, which are drawn on a translated
     * canvas.
     */
    private void initLightPos() {
        float x, y;
        // Midway between the outer edge and the sector circle: (R + 0.78R) / 2 = 0.89R, so 124.6
        // when R is 140.
        float radius = ((mRadius + mRadius * INNER_CIRCLE_SCALE) / 2);
        for (int i = 0; i < mLightPos.length; i++) {
            x = mViewport.centerX() + (float) Math.cos(
                    i * 2 * (float) Math.PI / mLightPos.length) * radius;// 灯泡的x坐标
            y = mViewport.centerY() + (float) Math.sin(
                    i * 2 * (float) Math.PI / mLightPos.length) * radius;// 灯泡的y坐标
            mLightPos[i] = new PointF(x, y);
        }

        float scale;
        // The band between the outer edge and the sectors is 0.22R wide; the bulb radius is half
        // of that times 0.45, about 6.9 when R is 140.
        radius = mRadius - mRadius * INNER_CIRCLE_SCALE;
        scale = 0.45f;
        mLightRadius = (radius / 2) * scale;
    }

    /**
     * Forces a square of the smaller measured side and recomputes all geometry. For example,
     * 400x300 with padding 10 gives a 300 square, viewport 10..290 and mRadius 140.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int otherMeasuredDimension = Math.min(getMeasuredWidth(),
                getMeasuredHeight());
        mViewport.set(getPaddingLeft(), getPaddingTop(), otherMeasuredDimension
                - getPaddingRight(), otherMeasuredDimension - getPaddingBottom());
        mRadius = mViewport.width() / 2;

        setMeasuredDimension(otherMeasuredDimension, otherMeasuredDimension);
        initSector();
        initCenterPointer();
        initLightPos();
    }

    /**
     * Drawn first, so the sectors and centre cover all of it except the rim where the bulbs sit.
     */
    private void drawOutsideCircle(Canvas canvas) {
        if (isDraw(LotteryPartKind.OUTSIDE)) {
            canvas.drawCircle(mViewport.centerX(), mViewport.centerY(), mRadius
                    * mLocalScale, mOutsidePaint);
        }
    }

    /**
     * 绘制摇奖盘面部分
     */
    private void drawSector(Canvas canvas) {
        // The start rotation is the sector index plus 234 degrees, and each loop step turns
        // another 36 degrees before drawing. Each wedge is drawn from 18 degrees past the current
        // rotation and sweeps 36 degrees, and the two paints alternate by i % 2.
        if (isDraw(LotteryPartKind.SECTOR)) {
            canvas.save();

            // 画扇形，每个扇形占36度，起始角度偏移234度
            canvas.translate(mViewport.centerX(), mViewport.centerY());
            canvas.rotate(mSectorConfig.index + SECTOR_ANGLE * 6
                    + SECTOR_ANGLE / 2);
            // The bounds follow mLocalScale, so the sectors grow together with the outer circle
            // during the rich animation.
            RectF inner = new RectF();
            float halfWidth = mInnerRect.width() / 2 * mLocalScale;
            inner.set(-halfWidth, -halfWidth, halfWidth,
                    halfWidth);
            for (int i = 0; i < SECTOR_COUNT; i++) {
                canvas.rotate(SECTOR_ANGLE);
                canvas.drawArc(inner, SECTOR_ANGLE / 2, SECTOR_ANGLE, true,
                        mSectorPaint[i % 2]);
            }
            canvas.restore();
        }
    }

    /**
     * The white circle is drawn larger than the red one, leaving a white ring 0.05R wide around
     * the red disc.
     */
    private void drawCenter(Canvas canvas) {
        if (isDraw(LotteryPartKind.CENTER)) {
            canvas.drawCircle(mViewport.centerX(), mViewport.centerY(), mCenterOutsideRadius * mLocalScale, mDefaultPaint);
            canvas.drawCircle(mViewport.centerX(), mViewport.centerY(), mPointerRadius * mLocalScale, mPointerPaint);
        }
    }


    /**
     * 绘制摇奖盘指针部分
     */
    private void drawPointer(Canvas canvas) {
        // The pointer turns by its own index around the centre. Its apex is at (0, -length),
        // straight up before rotation.
        if (isDraw(LotteryPartKind.POINTER)) {
            canvas.save();
            canvas.translate(mViewport.centerX(), mViewport.centerY());
            canvas.rotate(mPointerConfig.index);
            // Full length is 1.8 times the pointer disc radius, for example 70.2 for a radius of
            // 39 when the coefficient is 1.
            float length = mPointerRadius * 1.8f
                    * mPointerLengthCoefficient;

            if (length != mPointerLength) {
                mPointerPath.reset();
                mPointerPath.moveTo(mStartPoint.x, mStartPoint.y);
                mPointerPath.lineTo(0, -length);
                mPointerPath.lineTo(mEndPoint.x, mEndPoint.y);
                mPointerPath.close();
                mPointerLength = length;
            }

            canvas.drawPath(mPointerPath, mPointerPaint);
            canvas.restore();
        }
    }

    /**
     * Rays take priority: bulbs are drawn only while the RAY bit is clear.
     */
    private void drawNeon(Canvas canvas) {
        if (isDraw(LotteryPartKind.RAY)) {
            canvas.save();
            canvas.translate(mViewport.centerX(), mViewport.centerY());
            canvas.rotate(-30);
            // Up to 0.7 the inner end stays at 0, so rays grow from the centre. Above 0.7 they
            // become short segments near the tip; at 0.9 a ray runs from 0.8R to 0.9R.
            float factor = mRayCoefficient > 0.7f ? 1 - mRayCoefficient : mRayCoefficient;

            float minLength = mRadius * mRayCoefficient - factor * mRadius;
            minLength = (minLength < 0) ? 0 : minLength;

            // 画线
            for (int i = 0; i < 12; i++) {
                canvas.rotate(30);
                canvas.drawLine(0, minLength, 0, mRadius
                        * mRayCoefficient, mRayPaint);
            }
            canvas.restore();
        } else if (isDraw(LotteryPartKind.LIGHT)) {
            // Neighbouring bulbs take opposite colours, and each blink swaps them.
            int colorIndex = mBlink ? 1 : 0;
            for (int i = 0; i < mLightPos.length; i++) {
                mLightPaint.setColor(mLightColor[(i + colorIndex) % 2]);
                canvas.drawCircle(mLightPos[i].x, mLightPos[i].y, mLightRadius,
                        mLightPaint);
            }
        }
    }

    private boolean isDraw(LotteryPartKind part) {
        return mDrawModule.get(part.ordinal());
    }

    /**
     * The draw order sets the stacking: ring, sectors, centre discs, pointer, then rays or bulbs
     * on top. Exceptions from drawing are printed rather than thrown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == canvas) {
            return;
        }
        try {
            drawOutsideCircle(canvas);
            drawSector(canvas);
            drawCenter(canvas);
            drawPointer(canvas);
            drawNeon(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lazy flag stores the direct style so that disableVisualShow reports onStopped.
     * showInternal calls this with false because mStyle is already set there.
     */
    private void directShow(final boolean lazy) {
        if (lazy) {
            mStyle = STYLE_DIRECT_SHOW;
        }
        disableVisualShow();
    }

    /**
     * Disable visual show
     */
    final void disableVisualShow() {
        // Resets to a static, fully drawn wheel: full scale and pointer, rays off, and the
        // LIGHT-to-MAX range of parts on. Pending blink and repeat callbacks are removed. STOPPING
        // is set before the cancels so the listener's end callback does not schedule a repeat.
        mState.set(STOPPING);
        if (null != mRichAnimator && mRichAnimator.isRunning()) {
            mRichAnimator.cancel();
        }
        if (null != mSimpleAnimator && mSimpleAnimator.isRunning()) {
            mSimpleAnimator.cancel();
        }
        mLocalScale = 1f;
        mPointerLengthCoefficient = 1f;
        mDrawModule.clear(LotteryPartKind.RAY.ordinal());
        mDrawModule.set(LotteryPartKind.LIGHT.ordinal(), LotteryPartKind.MAX
                .ordinal(), true);
        invalidate();
        removeCallbacks(mLightRunnable);
        removeCallbacks(mRepeatRunnable);
        // Only the direct style reports here; animated runs report through terminate.
        if (mStyle == STYLE_DIRECT_SHOW && null != mListener) {
            mListener.onStopped();
        }
        mState.set(STOPPED);
    }

    /**
     * Builds the animator graph once. It is synchronized and guarded by a flag, so later calls
     * from show and repeat reuse the same sets.
     */
    final synchronized void ensureAnimatorInitialized() {
        if (mVisualAnimatorInitialized) {
            return;
        }

        // Animator - blend ray
        ValueAnimator blendRadiation = new ValueAnimator();
        // Rays burst over 500 ms. While they play, the RAY-to-MAX parts are switched on and the
        // pointer is hidden; RAY is cleared when the burst ends.
        blendRadiation.setFloatValues(0, 1);
        blendRadiation.setInterpolator(new LinearInterpolator());
        blendRadiation.setDuration(500);
        blendRadiation
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mRayCoefficient = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        blendRadiation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDrawModule.set(LotteryPartKind.RAY.ordinal(),
                        LotteryPartKind.MAX.ordinal(), true);
                mDrawModule.clear(LotteryPartKind.POINTER.ordinal());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDrawModule.clear(LotteryPartKind.RAY.ordinal());
            }
        });

        // Animator - shrink circle
        ValueAnimator shrinkCircle = new ValueAnimator();
        // Despite its name, this grows the wheel scale from 0 to 1 over 1000 ms, starting 200 ms
        // in, together with the ray burst.
        shrinkCircle.setFloatValues(0, 1);
        shrinkCircle.setInterpolator(new AccelerateDecelerateInterpolator());
        shrinkCircle.setDuration(1000);
        shrinkCircle.setStartDelay(200);
        shrinkCircle
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mLocalScale = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        // Merge-Animator
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(blendRadiation).with(shrinkCircle);

        // Animator - spring length
        ValueAnimator springLength = new ValueAnimator();
        // The pointer springs out over 800 ms. When it starts, the pointer bit is set and the bulb
        // blinking starts, after first removing any pending blink so only one loop runs.
        springLength.setFloatValues(0, 1);
        springLength.setInterpolator(new OvershootInterpolator(0.8f));
        springLength.setDuration(800);
        springLength
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mPointerLengthCoefficient = (Float) animation
                                .getAnimatedValue();
                        invalidate();
                    }
                });
        springLength.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDrawModule.set(LotteryPartKind.POINTER.ordinal());
                // 启动闪烁的灯泡
                removeCallbacks(mLightRunnable);
                postDelayed(mLightRunnable, LIGHT_REFRESH_FREQUENCY);
            }
        });

        // Animator - rotate sector
        ValueAnimator rotateLottery = new ValueAnimator();
        // Three sector turns clockwise against one pointer turn counter-clockwise over 3000 ms.
        // The interpolator dips below 0 and overshoots 1; at 0.5 the sector is at 540 degrees and
        // the pointer at -180.
        rotateLottery.setFloatValues(0, 1);
        rotateLottery.setInterpolator(new AnticipateOvershootInterpolator(0.8f));
        rotateLottery.setDuration(3000);
        rotateLottery
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float values = (Float) animation.getAnimatedValue();
                        mSectorConfig.index = (int) (values * (360 * 3));
                        mPointerConfig.index = (int) (values * (-360));
                        invalidate();
                    }
                });

        // Animator: Scale View
        ValueAnimator scaleAnimator = new ValueAnimator();
        // This scales the whole View through setScaleX and setScaleY, settling from 1.1 to 1.0
        // over 1500 ms.
        scaleAnimator.setFloatValues(1.1f, 1.0f);
        scaleAnimator.setInterpolator(new OvershootInterpolator(0.5f));
        scaleAnimator.setDuration(1500);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float values = (float) animation.getAnimatedValue();
                setScaleX(values);
                setScaleY(values);
                invalidate();
            }
        });


        // Animator - rotate sector & rotate pointer
        ValueAnimator rotateSectorDefault = new ValueAnimator();
        // Runs the same rotation as rotateLottery, delayed 500 ms, alongside the scale settle.
        rotateSectorDefault.setFloatValues(0, 1);
        rotateSectorDefault.setInterpolator(new AnticipateOvershootInterpolator(0.8f));
        rotateSectorDefault.setDuration(3000);
        rotateSectorDefault.setStartDelay(500);
        rotateSectorDefault
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float values = (Float) animation.getAnimatedValue();
                        mSectorConfig.index = (int) (values * (360 * 3));
                        mPointerConfig.index = (int) (values * (-360));
                        invalidate();
                    }
                });
        // Merge-Animator
        AnimatorSet playAnimator = new AnimatorSet();
        // playAnimator is the final stage of the rich set and the whole of the simple set.
        playAnimator.play(scaleAnimator).with(rotateSectorDefault);

        // Merge-Animator
        mSimpleAnimator = new AnimatorSet();
        mSimpleAnimator.play(playAnimator);
        mSimpleAnimator.addListener(mAnimatorListener);

        // Table-Animator
        mRichAnimator = new AnimatorSet();
        // Rich sequence: ray burst with growth, pointer spring, long spin, then scale settle with
        // a second spin. Its total runs well over 7 seconds.
        mRichAnimator.playSequentially(animatorSet1, springLength,
                rotateLottery, playAnimator);
        mRichAnimator.addListener(mAnimatorListener);

        mVisualAnimatorInitialized = true;
    }

    /**
     * The simple style starts from a fully drawn wheel because its animator changes no scale,
     * pointer or part fields. The rich style relies on its own animators to reveal the parts.
     */
    private void visualShow(final int style) {
        ensureAnimatorInitialized();

        // Each run wraps the shared set in a fresh AnimatorSet before starting it.
        AnimatorSet animatorSet = new AnimatorSet();
        switch (style) {
            case STYLE_SIMPLE_SHOW: {
                mLocalScale = 1f;
                mPointerLengthCoefficient = 1f;
                mDrawModule.set(LotteryPartKind.LIGHT.ordinal(), LotteryPartKind.MAX
                        .ordinal(), true);
                animatorSet.play(mSimpleAnimator);
            }
            break;
            case STYLE_RICH_SHOW: {
                animatorSet.play(mRichAnimator);
            }
            break;
        }
        animatorSet.start();
    }

    /**
     * Replays mRepeatStyle after mPeriod ms. The style is read when the runnable fires, and a
     * direct repeat style terminates instead.
     */
    final void repeat() {
        mRepeatRunnable = new Runnable() {
            @Override
            public final void run() {
                ensureAnimatorInitialized();

                AnimatorSet animatorSet = new AnimatorSet();
                switch (mRepeatStyle) {
                    case STYLE_SIMPLE_SHOW: {
                        animatorSet.play(mSimpleAnimator);
                    }
                    break;
                    case STYLE_RICH_SHOW: {
                        animatorSet.play(mRichAnimator);
                    }
                    break;
                    case STYLE_DIRECT_SHOW: {
                        terminate();
                        return;
                    }
                }
                animatorSet.start();
            }
        };
        postDelayed(mRepeatRunnable, mPeriod);
    }

    /**
     * Posted so the listener and the reset run on the view's queue. The blinking stops before
     * disableVisualShow restores the static wheel.
     */
    final void terminate() {
        post(new Runnable() {
            @Override
            public final void run() {
                if (null != mListener) {
                    mListener.onStopped();
                }
                removeCallbacks(mLightRunnable);
                disableVisualShow();
            }
        });
    }

    /**
     * @param styleId     STYLE_RICH_SHOW or STYLE_SIMPLE_SHOW or
     *                    STYLE_DIRECT_SHOW
     * @param repeatStyle STYLE_RICH_SHOW or STYLE_SIMPLE_SHOW or
     *                    STYLE_DIRECT_SHOW
     * @param period      playback cycle. Unit: ms
     */
    private void showInternal(final int styleId, final int repeatStyle,
                              final long period) {
        // Stores the style, repeat style and period first, because repeat and disableVisualShow
        // read them later.
        mStyle = styleId;
        mRepeatStyle = repeatStyle;
        mPeriod = period;

        switch (mStyle) {
            case STYLE_DIRECT_SHOW: {
                directShow(false);
            }
            break;
            default: {
                visualShow(mStyle);
            }
            break;
        }
    }

    /**
     * @param styleId     STYLE_RICH_SHOW
     *                    or
     *                    STYLE_SIMPLE_SHOW
     *                    or
     *                    STYLE_DIRECT_SHOW
     * @param repeatStyle STYLE_RICH_SHOW or STYLE_SIMPLE_SHOW or
     *                    STYLE_DIRECT_SHOW
     * @param period      playback cycle. Unit: ms
     */
    public void show(final int styleId, final int repeatStyle,
                     final long period) {
        // The compare-and-set lets only a stopped view start; calls while a show is running or
        // stopping are ignored.
        if (!mState.compareAndSet(STOPPED, STARTED)) {
            return;
        }
        showInternal(styleId, repeatStyle, period);
    }

    /**
     * @param styleId STYLE_RICH_SHOW or STYLE_SIMPLE_SHOW or
     *                STYLE_DIRECT_SHOW
     */
    public void show(final int styleId) {
        // Plays the style once: a direct repeat style and a zero period make the end listener call
        // terminate.
        show(styleId, STYLE_DIRECT_SHOW, 0);
    }

    /**
     * Stops the run at once; onStopped is reported here only if the current style is direct.
     */
    public void stop() {
        disableVisualShow();
    }

    public boolean isStopped() {
        return mState.get() == STOPPED;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Only one listener is held; a new one replaces the old, and null disables the callbacks.
     */
    public void setOnVisualShowListener(final OnVisualShowListener listener) {
        this.mListener = listener;
    }

    public interface OnVisualShowListener {

        public void onStarted();

        public void onStopped();
    }
}
