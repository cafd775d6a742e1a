/*
 * Shows a lottery entry badge that animates either a GIF or, when no GIF has loaded, a two-part
 * wheel with a pointer. setGifImage, start and stop post their bodies to the view's message queue,
 * so each body runs on the UI thread in the order the methods were called. They share
 * mAnimationStarted and mHasGifImage, which update reads to choose the visible children. The
 * built-in animation plays an intro and then an endless spin, while a self-reposting runnable
 * pulses both parts until stop clears the flag.
 */
package com.alterel.lotterysdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.alterel.widget.gif.GifImageView;
import com.gallevio.baselib.R;

/**
 * The entrance view of LotterySDK.
 */
public class LotteryEnterView extends FrameLayout {
    /**
     * Child views looked up in onFinishInflate; the inflated layout must contain all three ids.
     */
    GifImageView mIVGifView;
    private View mIVBottom;
    private View mIVPoniter;
    private AnimatorSet mBottomSet;
    /**
     * Replaced on every pulse, so only the latest pulse set is held for cancelling.
     */
    AnimatorSet mPointerSet;
    AnimatorSet mPointerSet2;
    /**
     * True between start and stop; it blocks repeated starts and ends the pulse loop.
     */
    boolean mAnimationStarted;
    /**
     * Set only after a GIF path loads without throwing, and never cleared in this class.
     */
    boolean mHasGifImage;

    public LotteryEnterView(Context context) {
        super(context);
    }

    public LotteryEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryEnterView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIVBottom = findViewById(R.id.iv_bottom);
        mIVPoniter = findViewById(R.id.iv_pointer);
        mIVGifView = (GifImageView) findViewById(R.id.iv_gifview);
    }
    /**
     * Runs after any work already queued; if loading throws, mHasGifImage stays false and start
     * falls back to the built-in wheel.
     */
    public void setGifImage(final String gifPath) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    mIVGifView.setGitFilePath(gifPath);
                    mHasGifImage = true;
                }catch (Exception e) {
                    new StringBuilder("exp:").append(e.getMessage());
                }
            }
        });
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                // A second start before stop does nothing, so animators are not stacked on the
                // same views.
                if (mAnimationStarted) {
                    return;
                }
                mAnimationStarted = true;
                // Visibility switches before animating so the chosen children are shown.
                update();
                if(mHasGifImage) {
                    mIVGifView.startAnimation();
                }else {
                    startAnimation();
                }
            }
        });
    }
    /**
     * While started, shows either the GIF view or the two wheel parts depending on mHasGifImage;
     * when stopped, hides all three.
     */
    final void update() {
        if (mAnimationStarted) {
            if(mHasGifImage) {
                mIVGifView.setVisibility(VISIBLE);
                mIVBottom.setVisibility(GONE);
                mIVPoniter.setVisibility(GONE);
            }else {
                mIVGifView.setVisibility(GONE);
                mIVBottom.setVisibility(VISIBLE);
                mIVPoniter.setVisibility(VISIBLE);
            }
        } else {
            mIVGifView.setVisibility(GONE);
            mIVBottom.setVisibility(GONE);
            mIVPoniter.setVisibility(GONE);
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void startAnimation() {

        final DecelerateInterpolator interpolator = new DecelerateInterpolator();

        // -360 * 5 gives -1800 degrees: five counterclockwise turns in 1300 ms, slowing toward the
        // end.
        final ObjectAnimator bottomRotation = ObjectAnimator.ofFloat(mIVBottom, "rotation", new float[]{0, -360 * 5});
        bottomRotation.setDuration(1300);
        bottomRotation.setInterpolator(interpolator);

        // Overshoot entrance: scale goes from 0 up to 1.3, then back to 1, over 500 ms.
        final ObjectAnimator bottomIntroScaleX = ObjectAnimator.ofFloat(mIVBottom, "scaleX", new float[]{0f, 1.3f, 1f});
        bottomIntroScaleX.setDuration(500);

        final ObjectAnimator bottomIntroScaleY = ObjectAnimator.ofFloat(mIVBottom, "scaleY", new float[]{0f, 1.3f, 1f});
        bottomIntroScaleY.setDuration(500);

        final ObjectAnimator bottomIntroScaleX2 = ObjectAnimator.ofFloat(mIVBottom, "scaleX", new float[]{0f, 1.3f, 1f});
        bottomIntroScaleX2.setDuration(500);

        final ObjectAnimator bottomIntroScaleY2 = ObjectAnimator.ofFloat(mIVBottom, "scaleY", new float[]{0f, 1.3f, 1f});
        bottomIntroScaleY2.setDuration(500);

        // The pointer swings from 90 degrees back and forth with shrinking amplitude, through -60,
        // 30 and -15, and settles at 0.
        final ObjectAnimator pointerRotation = ObjectAnimator.ofFloat(mIVPoniter, "rotation", new float[]{90, -60, 30, -15, 0});
        pointerRotation.setDuration(1300);
        pointerRotation.setInterpolator(interpolator);

        // One pulse is this 1.3 peak for 250 ms followed by the smaller 1.15 peak for 250 ms, so
        // 500 ms in all.
        final ObjectAnimator bottomScaleXLarge = ObjectAnimator.ofFloat(mIVBottom, "scaleX", new float[]{1f, 1.3f, 1f});
        bottomScaleXLarge.setDuration(250);

        final ObjectAnimator bottomScaleYLarge = ObjectAnimator.ofFloat(mIVBottom, "scaleY", new float[]{1f, 1.3f, 1f});
        bottomScaleYLarge.setDuration(250);

        final ObjectAnimator bottomScaleXSmall = ObjectAnimator.ofFloat(mIVBottom, "scaleX", new float[]{1f, 1.15f, 1f});
        bottomScaleXSmall.setDuration(250);

        final ObjectAnimator bottomScaleYSmall = ObjectAnimator.ofFloat(mIVBottom, "scaleY", new float[]{1f, 1.15f, 1f});
        bottomScaleYSmall.setDuration(250);

        final ObjectAnimator pointerScaleXLarge = ObjectAnimator.ofFloat(mIVPoniter, "scaleX", new float[]{1f, 1.3f, 1f});
        pointerScaleXLarge.setDuration(250);

        final ObjectAnimator pointerScaleYLarge = ObjectAnimator.ofFloat(mIVPoniter, "scaleY", new float[]{1f, 1.3f, 1f});
        pointerScaleYLarge.setDuration(250);

        final ObjectAnimator pointerScaleXSmall = ObjectAnimator.ofFloat(mIVPoniter, "scaleX", new float[]{1f, 1.15f, 1f});
        pointerScaleXSmall.setDuration(250);

        final ObjectAnimator pointerScaleYSmall = ObjectAnimator.ofFloat(mIVPoniter, "scaleY", new float[]{1f, 1.15f, 1f});
        pointerScaleYSmall.setDuration(250);

        // After the intro, the wheel turns once every 4000 ms at constant speed, repeating until
        // cancelled.
        final ObjectAnimator bottomSpin = ObjectAnimator.ofFloat(mIVBottom, "rotation", new float[]{0, -360});
        bottomSpin.setInterpolator(new LinearInterpolator());
        bottomSpin.setDuration(4000);
        bottomSpin.setRepeatCount(ObjectAnimator.INFINITE);

        // Pulse timing from the start call: the intro ends at 1300 ms, the first pulse begins at
        // 2300 ms, then at 3800 ms, 5300 ms and so on.
        bottomRotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // wait 1000 ms before the first pulse, then repeat every 1500 ms
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on each run so the loop ends once stop clears the flag;
                        // postDelayed(this) below reschedules this same runnable.
                        if (mAnimationStarted) {
                            mPointerSet = new AnimatorSet();
                            mPointerSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The smaller echo starts only when the larger pulse ends.
                                    mPointerSet2 = new AnimatorSet();
                                    mPointerSet2.playTogether(bottomScaleXSmall, bottomScaleYSmall, pointerScaleXSmall, pointerScaleYSmall);
                                    mPointerSet2.setInterpolator(interpolator);
                                    mPointerSet2.start();
                                }
                            });
                            mPointerSet.playTogether(bottomScaleXLarge, bottomScaleYLarge, pointerScaleXLarge, pointerScaleYLarge);
                            mPointerSet.setInterpolator(interpolator);
                            mPointerSet.start();
                            // The delay counts from this pulse's start, leaving 1000 ms idle after
                            // the 500 ms pulse.
                            postDelayed(this, 1500);
                        }
                    }
                }, 1000);
            }
        });

        mBottomSet = new AnimatorSet();
        // All with() animators start together, so the intro lasts 1300 ms, the longest of them;
        // the spin starts only after the intro ends.
        mBottomSet.play(bottomRotation)
                .with(bottomIntroScaleX)
                .with(bottomIntroScaleY)
                .with(pointerRotation)
                .with(bottomIntroScaleX2)
                .with(bottomIntroScaleY2)
                .before(bottomSpin);
        mBottomSet.start();
    }

    /**
     * Cancels the running sets, then resets rotation and scale on both parts so a later start
     * begins from rest.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void stopAnimation() {
        if (mBottomSet != null) {
            mBottomSet.cancel();
        }
        if (mPointerSet != null) {
            mPointerSet.cancel();
        }

        mIVBottom.setRotation(0);
        mIVBottom.setScaleX(1);
        mIVBottom.setScaleY(1);

        mIVPoniter.setRotation(0);
        mIVPoniter.setScaleX(1);
        mIVPoniter.setScaleY(1);
    }

    /**
     * Posted like start, so a stop called right after start runs after it.
     */
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a pulse runnable that is still queued sees false and does not
                // reschedule.
                mAnimationStarted = false;
                if(mHasGifImage) {
                    mIVGifView.stopAnimation();
                }else {
                    stopAnimation();
                }
                // With the flag now false, this hides all three children.
                update();
            }
        });
    }
}
