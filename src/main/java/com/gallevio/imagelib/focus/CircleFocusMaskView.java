/*
 * Shows a circular window onto a snapshot of another view, which the user moves by dragging or
 * tapping and resizes by pinching. Touches are tracked per pointer in startPoints and lastPoints;
 * a drag builds up offsetX and offsetY, which are folded into centerX and centerY when a finger
 * goes down or up, and each settled change is reported through dispatchFocusArea as circle
 * FocusParams. The base class handler runs the fades of the target view and builds the snapshot
 * shader that onDraw paints through the mask.
 */
package com.gallevio.imagelib.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.gallevio.imagelib.R;

public class CircleFocusMaskView extends FocusMaskBaseView {

	public CircleFocusMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CircleFocusMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		setLayerType(LAYER_TYPE_HARDWARE, null);

		scaleDetector = new ScaleGestureDetector(getContext(),
				new FocusScaleListener(this));

		startPoints = new SparseArray<PointF>();
		lastPoints = new SparseArray<PointF>();

		multiTouch = false;
		followTouch = true;

		ViewConfiguration vc = ViewConfiguration.get(getContext());

		if (vc != null) {
			touchSlop = vc.getScaledTouchSlop();
		}

		// The circle drawable is copied into an alpha-only bitmap, so drawing it with maskPaint
		// fills its shape with the shader colours.
		Bitmap mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.foucus_mask_circle);
		maskBitmap = toAlphaMask(mask);
		zoom = 0.0f;

		// This scale is applied once the snapshot shader is built; applyFocusArea with params
		// replaces it.
		initialScale = 1.3f;
	}

	float zoom;

	@Override
	public final void setTargetView(View target) {
		this.targetView = target;
		// Message 3 is TOUCH_BG, which snapshots the photo view into the mask shader and resets
		// the scale to initialScale.
		if (handler != null)
			handler.sendEmptyMessage(3);
	}

	@Override
	public final void onScale(ScaleGestureDetector detector) {
		if (detector == null)
			return;
		// Pinching does nothing while the target view is fully transparent.
		if (targetView != null && targetView.getAlpha() != 0) {
			float scale = maskScale * detector.getScaleFactor();

			// 根据背景长宽判断
			if (maskBitmap != null) {
				float boxHeight = maskBitmap.getHeight() * scale;
				int width = getWidth();
				int height = getHeight();
				// A step is kept only while the scaled mask height fits the longer side of the
				// view. Example: mask 200 px high, view 1080 by 1920, maskScale 9 and factor 1.2
				// give 2160 px, more than 1920, so maskScale stays 9.
				if (boxHeight <= Math.max(height, width)) {
					maskScale = scale;
				}
			}

			// The clamp applies on every call, even when the step was rejected.
			maskScale = Math.max(0.1f, Math.min(maskScale, 10.0f));

			invalidate();
		}
	}

	@Override
	public final void applyFocusArea(final FocusParams params) {

		if (params == null) {
			// With no params the centre defaults to the middle of the view, but only after layout
			// has given the view a size; a centre that is already set is reported at once.
			if (centerX < 0 || centerY < 0) {
				ViewTreeObserver observer = getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int width = getWidth();
						int height = getHeight();

						centerX = width / 2;
						centerY = height / 2;

						dispatchFocusArea();
						invalidate();

						ViewTreeObserver observer = getViewTreeObserver();
						observer.removeGlobalOnLayoutListener(this);
					}
				});
			} else {
				dispatchFocusArea();
			}
		} else {

			// Only mode 1 is accepted here; any other mode throws.
			if (params.getMode() != 1) {
				throw new IllegalArgumentException("Invalid parameter!");
			}

			centerX = params.getCenterX();
			centerY = params.getCenterY();
			final float radius = params.getRadius();

			ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// 初始化透明图层
					if (maskBitmap == null) {
						Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.foucus_mask_circle);
						maskBitmap = toAlphaMask(mask);
					}

					int maskSize = maskBitmap.getHeight();
					// The scale is chosen so the mask half-height equals the requested radius; for
					// example, radius 150 with a 200 px mask gives 150 / 100 = 1.5.
					initialScale = radius / ((float) maskSize / 2);
					maskScale = initialScale;

					dispatchFocusArea();
					invalidate();

					ViewTreeObserver observer = getViewTreeObserver();
					// Removing the listener makes this block run once, on the first layout after
					// the call.
					observer.removeGlobalOnLayoutListener(this);
				}
			});
		}

		// initial state
		if (handler != null && targetView != null) {
			// A hidden target gets message 1, which fades it in and schedules its fade-out; a
			// visible one has any running animation stopped and gets message 2, a fade-out after
			// 500 ms.
			if (targetView.getAlpha() == 0) {
				handler.sendEmptyMessage(1);
			} else {
				if (targetView.getAnimation() != null) {
					targetView.getAnimation().cancel();
					targetView.getAnimation().setAnimationListener(null);
					targetView.clearAnimation();
					targetView.setAlpha(1);
				}
				handler.sendEmptyMessageDelayed(2, 500);
			}
		}
		if (getAlpha() == 0)
			setAlpha(1);
	}

	@Override
	public final void onMaskChanged(final FocusState state) {

	}

	final void dispatchFocusArea() {
		if (focusListener != null && maskBitmap != null) {
			// The reported radius is half the mask width times the current scale, and the centre
			// excludes any offset not yet folded in.
			float radius = maskBitmap.getWidth() / 2.0f;
			FocusParams arg = new FocusParams();
			arg.setCircleParams(centerX, centerY, radius * maskScale, getWidth());
			focusListener.onFocusParamsChanged(arg);
		}
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getCircleRadius() {
		// Uses the same radius formula as dispatchFocusArea.
		return (float) maskBitmap.getWidth() / 2 * maskScale;
	}

	@Override
	public final void hide() {
		// Pending fade-in and fade-out messages are dropped so the target does not change after
		// hiding.
		setVisibility(View.GONE);
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

	private final Paint paint = new Paint();

	static Bitmap toAlphaMask(Bitmap mask) {
		Bitmap out = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(out);
		c.drawBitmap(mask, 0, 0, null);
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a centre has been set; both axes start at -1.
		if (!(centerX >= 0 && centerY >= 0))
			return;

		float radius = maskBitmap.getWidth() / 2.0f;
		float maskHeight = maskBitmap.getHeight() / 2.0f;
		// dx and dy are the top-left corner of the scaled mask, centred on the centre plus the
		// current drag offset.
		float dx = centerX + offsetX - radius * maskScale;
		float dy = centerY + offsetY - maskHeight * maskScale;

		// No shader exists until TOUCH_BG has built the snapshot, so until then the view draws
		// nothing.
		if (maskPaint.getShader() != null) {
			// shader
			matrix.setScale(1.0f / maskScale, 1.0f / maskScale);
			matrix.preTranslate(-dx, -dy);
			maskPaint.getShader().setLocalMatrix(matrix);
			canvas.translate(dx, dy);
			canvas.scale(maskScale, maskScale);
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {

		final int actionIndex = event.getActionIndex();
		final int pointId = event.getPointerId(actionIndex);
		final int action = event.getActionMasked();

		int numPoints = event.getPointerCount();
		// Two or more pointers hand the event to the pinch detector and mark the gesture as a
		// drag, not a tap.
		if (numPoints >= 2) {
			multiTouch = true;
			followTouch = false;
			scaleDetector.onTouchEvent(event);
		}

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through to the pointer-down case after hiding the listener.
			if (focusListener != null)
				focusListener.hide();
		case MotionEvent.ACTION_POINTER_DOWN:
			// Cancels a pending fade-out, then folds any drag so far before this pointer's start
			// and last points are recorded.
			handler.removeMessages(2);
			foldDrag(event);
			PointF p = new PointF();
			p.x = event.getX(actionIndex);
			p.y = event.getY(actionIndex);
			startPoints.put(pointId, p);

			PointF p2 = new PointF();
			p2.x = event.getX(actionIndex);
			p2.y = event.getY(actionIndex);
			lastPoints.put(pointId, p2);

			if (getAlpha() == 0)
				setAlpha(1);

			break;

		case MotionEvent.ACTION_MOVE:
			float[] dx = new float[] { 0, 0 };
			float[] dy = new float[] { 0, 0 };

			int numPointers = event.getPointerCount();
			for (int i = 0; i < numPointers && i < 2; i++) {
				PointF start = startPoints.get(event.getPointerId(i));
				PointF last = lastPoints.get(event.getPointerId(i));
				if (start != null) {
					// start becomes the current point while last stays at the point recorded on
					// down or at the last fold, so dx is the whole movement since then, not the
					// step since the previous move.
					start.x = event.getX(i);
					start.y = event.getY(i);
					dx[i] = start.x - last.x;
					dy[i] = start.y - last.y;
				}
			}

			// check slop
			float avgDx = (dx[0] + dx[1]) / event.getPointerCount();
			float avgDy = (dy[0] + dy[1]) / event.getPointerCount();

			// Movement under the touch slop on both axes is ignored, which leaves followTouch
			// unchanged so a single-finger lift still counts as a tap.
			if (Math.abs(avgDx) < touchSlop && Math.abs(avgDy) < touchSlop) {
				break;
			}

			// 非点击隐藏时显示
			if (targetView != null && targetView.getAlpha() == 0) {
				// Message 4 fades the target in without scheduling a fade-out.
				handler.sendEmptyMessage(4);
			}

			if (getAlpha() == 0)
				setAlpha(1);

			float newX = centerX + avgDx;
			float newY = centerY + avgDy;

			// If the moved centre would leave the view, that axis keeps its previous offset
			// instead.
			if (newX < 0 || newX > getWidth()) {
				avgDx = offsetX;
			}

			if (newY < 0 || newY > getHeight()) {
				avgDy = offsetY;
			}

			offsetX = avgDx;
			offsetY = avgDy;
			followTouch = false;

			break;

		case MotionEvent.ACTION_UP:

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:

			// With one tracked finger, a tap moves the centre to the lift point and a drag adds
			// the offset.
			if (startPoints.size() == 1) {
				if (followTouch) {
					centerX = event.getX();
					centerY = event.getY();
				} else {
					centerX += offsetX;
					centerY += offsetY;
				}

				dispatchFocusArea();

				if (targetView != null) {
					float alpha = targetView.getAlpha();
					// With the target hidden, a tap shows it with message 1, while a drag hides
					// this view and reports that focus ended; with the target fully visible, a
					// fade-out is scheduled after 800 ms for a tap or 500 ms for a drag.
					if (alpha == 0) {
						if (followTouch) {
							if (getAlpha() == 0)
								setAlpha(1);
							handler.sendEmptyMessage(1);
						} else {
							if (getAlpha() == 1) {
								setAlpha(0);
								if (focusListener != null) {
									focusListener.onFocusEnded();
								}
							}
						}
					} else if (alpha == 1) {
						if (followTouch) {
							if (targetView.getAnimation() != null) {
								targetView.getAnimation().cancel();
								targetView.getAnimation().setAnimationListener(
										null);
								targetView.clearAnimation();
								targetView.setAlpha(1);
							}
							handler.sendEmptyMessageDelayed(2, 800);
						} else {
							handler.sendEmptyMessageDelayed(2, 500);
						}
					}
				}
				// Resets the tap flag for the next gesture.
				followTouch = true;
			} else if (startPoints.size() == 2) {
				centerX += offsetX;
				centerY += offsetY;
				int numPointers2 = event.getPointerCount();
				for (int i = 0; i < numPointers2 && i < 2; i++) {
					PointF last = lastPoints.get(event.getPointerId(i));
					if (last != null) {
						last.x = event.getX(i);
						last.y = event.getY(i);
					}
				}
			}

			// Offsets are cleared because they are now part of the centre, and the lifted pointer
			// is dropped from both maps.
			offsetX = 0f;
			offsetY = 0f;

			startPoints.remove(pointId);
			lastPoints.remove(pointId);

			break;
		}

		invalidate();
		return true;
	}

}
