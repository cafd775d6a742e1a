/*
 * Holds the state shared by focus mask views: the target view, the mask bitmap and its shader
 * paint, the tracked touch points, the centre with its pending drag offset, and the scale.
 * Subclasses supply the gesture and focus behaviour through the abstract methods. The handler
 * drives the target view's fade in and out and builds the snapshot shader, using the message codes
 * defined at the end.
 */
package com.gallevio.imagelib.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.gallevio.imagelib.R;
import comroidapp.baselib.util.DebugLog;

public abstract class FocusMaskBaseView extends View implements
		FocusMaskListener {

	protected View targetView;
	protected Bitmap maskBitmap;
	protected Bitmap snapshot;
	protected final Paint maskPaint = new Paint();

	protected ScaleGestureDetector scaleDetector;
	protected int touchSlop;

	protected boolean followTouch;
	protected boolean multiTouch;

	/**
	 * -1 on either axis means no centre yet; drawing and applyFocusArea wait until both are zero
	 * or more.
	 */
	protected float centerX = -1;

	protected float centerY = -1;
	/**
	 * Drag not yet folded into the centre; foldDrag and a lifting finger add it in and reset it to
	 * zero.
	 */
	protected float offsetX = 0f;
	protected float offsetY = 0f;

	protected SparseArray<PointF> startPoints;
	protected SparseArray<PointF> lastPoints;
	protected Matrix matrix = new Matrix();
	/**
	 * Multiplies the mask bitmap size both when drawing and in the reported radius.
	 */
	protected float maskScale = 1.0f;
	/**
	 * Scale restored each time the snapshot shader is built.
	 */
	protected float initialScale;
	protected FocusState state;
	protected FocusCallback focusListener;

	/**
	 * Folds the drag so far into the centre, and restarts the tracked fingers from their current
	 * points, so a finger that goes down starts from zero.
	 */
	protected final void foldDrag(MotionEvent event) {
		centerX += offsetX;
		centerY += offsetY;
		offsetX = 0f;
		offsetY = 0f;
		for (int i = 0; i < event.getPointerCount(); i++) {
			PointF last = lastPoints.get(event.getPointerId(i));
			if (last != null) {
				last.x = event.getX(i);
				last.y = event.getY(i);
			}
		}
	}

	abstract void setTargetView(View target);

	abstract void onScale(ScaleGestureDetector detector);

	abstract void applyFocusArea(FocusParams params);

	abstract void hide();

	public FocusMaskBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusMaskBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFocusAreaListener(final FocusCallback focusListener) {
		this.focusListener = focusListener;
	}

	final void setMaskScale(final float scale) {
		this.maskScale = scale;
		invalidate();
	}

	/**
	 * Created with the no-argument constructor, the handler uses the looper of the thread that
	 * constructs the view.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the target at once with a 150 ms fade-in, then queues a fade-out 800 ms after
			// the fade-in ends.
			case TOUCH:
				targetView.setAlpha(1);
				Animation ta = new AlphaAnimation(0, 1);
				ta.setDuration(150);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						sendEmptyMessageDelayed(TIME_SHOWWTIME, 800);
					}
				});
				targetView.startAnimation(ta);
				break;
			// Same fade-in, but no fade-out follows.
			case TOUCH_SLOW:
				targetView.setAlpha(1);
				Animation ta2 = new AlphaAnimation(0, 1);
				ta2.setDuration(150);
				ta2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				targetView.startAnimation(ta2);
				break;
			// Fades the target out over 600 ms, then hides both views and reports that focus
			// ended.
			case TIME_SHOWWTIME:
				Animation ta1 = new AlphaAnimation(1, 0);
				ta1.setDuration(600);
				ta1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						targetView.setAlpha(0);
						setAlpha(0);
						if (focusListener != null) {
							focusListener.onFocusEnded();
						}
					}
				});
				targetView.startAnimation(ta1);
				break;
			case TOUCH_BG:
				// Draws the photo view into a new bitmap and uses it as a clamped shader for the
				// mask; if the view is not found or has no size yet, this retries every 500 ms.
				View target = getRootView().findViewById(
						R.id.gallevio_imagelib_imageFocusPhoto);
				if (target != null && target.getWidth() > 0
						&& target.getHeight() > 0) {
					snapshot = Bitmap.createBitmap(target.getWidth(),
							target.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(snapshot);
					target.draw(c);
					BitmapShader shader = new BitmapShader(snapshot,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					maskPaint.setShader(shader);
				} else {
					DebugLog.error("[createShader] NO target view!");
					if (handler != null)
						handler.sendEmptyMessageDelayed(TOUCH_BG, 500);
				}
				// Runs whether or not the shader was built.
				setMaskScale(initialScale);
				break;
			}
		}
	};

	/**
	 * Subclasses send these as literal numbers: 1 is TOUCH, 2 TIME_SHOWWTIME, 3 TOUCH_BG and 4
	 * TOUCH_SLOW.
	 */
	protected final static int TOUCH_BG = 3;
	protected final static int TOUCH = 1;
	protected final static int TOUCH_SLOW = 4;
	protected final static int TIME_SHOWWTIME = 2;

}
