/*
 * Lets the user trace a free-hand outline over the image and turns a closed outline into a mask
 * bitmap. Touches are mapped from screen to content coordinates. A touch-down either resumes an
 * open outline near its last point or starts a new one, moves add points, and touch-up closes the
 * outline when its ends meet. drawContent shades the area outside a closed outline and strokes the
 * path. It also places a pointer icon at the first point and, while the outline is open, a clip
 * icon at the last. finishPath rebuilds the path at scale 1 and paints it into maskBitmap, sized
 * to the path's bounds.
 */
package com.gallevio.imagelib.freecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.gallevio.imagelib.R;
import com.gallevio.imagelib.util.BitmapHelper;

public final class FreeCropView2 extends ImageEditView {
	/**
	 * True once the outline is closed or was thrown away as tiny. While it is false, a touch-down
	 * near the last point continues the stroke.
	 */
	private boolean closed;
	private FreePath path;
	private Paint strokePaint;
	private Drawable pointerDrawable;
	private Drawable clipIcon;
	private float iconAngle;

	public FreeCropView2(Context context, Bitmap bitmap, int screenWidth,
			int screenHeight) {
		
		super(context, bitmap, screenWidth, screenHeight);
		closed = false;
		strokePaint = new Paint();
		strokePaint.setColor(this.context.getResources().getColor(R.color.bg_popup_blue_selected));
		strokePaint.setStrokeWidth(4);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		path = new FreePath(getScale());
		pointerDrawable = this.context.getResources().getDrawable(R.drawable.gallevio_imagelib_pointer_photoclip);
		clipIcon = this.context.getResources().getDrawable(R.drawable.gallevio_imagelib_icon_clip);
		clipIcon.setVisible(false, false);
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public FreePath getPath() {
		return path;
	}
	
	@Override
	public boolean finishPath() {
		super.finishPath();
		
		// Rebuilds the curve at scale 1 from the raw points, so the mask is in unscaled
		// coordinates. The old scale is kept in s for the failure paths.
		maskBounds = new RectF();
		float s = path.getScale();
		path.setScale(1);
		path.setPoints(path.getXs(), path.getYs(), true);
		path.computeBounds(maskBounds, false);
		// An empty, or zero-width or zero-height, outline gives no mask.
		if (maskBounds.width() <= 0 || maskBounds.height() <= 0) {
			path.setScale(s);
			return false;
		}
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		try {
			// The mask is sized to the outline's bounds. Bounds (100,50)-(300,200) give a 200 by
			// 150 bitmap, and the translate below shifts the path by (-100,-50) into it. On
			// success the path stays shifted and at scale 1.
			maskWidth = Math.round(maskBounds.width());
			maskHeight = Math.round(maskBounds.height());
			maskBitmap = BitmapHelper.create(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			if(maskBitmap == null) {
				restorePath(s);
				return false;
			}
			Canvas cv = new Canvas(maskBitmap);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Matrix mtx = new Matrix();
			mtx.postTranslate(-maskBounds.left, -maskBounds.top);
			path.transform(mtx);
			cv.drawPath(path, paint);
			return true;
		}catch(OutOfMemoryError er) {
			// On out-of-memory or any other exception, the part-made mask is recycled, the path is
			// rebuilt at its old scale, and false is returned.
			er.printStackTrace();
			System.gc();
			BitmapHelper.recycle(maskBitmap);
			restorePath(s);
			return false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			BitmapHelper.recycle(maskBitmap);
			restorePath(s);
			return false;
		}
	}

	// Rebuilds the curve from the raw points at the given scale, dropping any shift.
	private void restorePath(float s) {
		path.setScale(s);
		path.setPoints(path.getXs(), path.getYs(), true);
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		boolean draw = true;
		// Returns false when the touch continues the open outline or there is no path, and true
		// when a new stroke starts.
		float tmpp[] = new float[2];
		tmpp[0] = x;
		tmpp[1] = y;
		getInverseDisplayMatrix().mapPoints(tmpp);
		adjustPoint(tmpp);
		
		if (path != null) {
			// A touch within 50 scaled units of the last point of an open outline resumes it.
			// Otherwise moveTo clears the path and starts over.
			if (path.isNearLast(tmpp[0], tmpp[1]) && !closed) {
				path.addPoint(tmpp[0], tmpp[1], true);
				draw = false;
			} else {
				path.moveTo(tmpp[0], tmpp[1]);
			}
		} else {
			draw = false;
		}
		if (clipIcon != null)
			clipIcon.setVisible(false, false);
		closed = false;
		return draw;
	}

	@Override
	public boolean onTouchUp() {
		if (path != null) {
			// A stroke under 5 units in both directions is discarded and counted as closed, so no
			// clip icon shows and true is returned.
			if (FreePath.isTiny(path.getBounds())) {
				path.reset();
				closed = true;
			} else {
				// The curve stops at the midpoint before the last point, so a straight segment
				// finishes it before the ends are compared. Ends within 50 units on each axis
				// close the path.
				path.lineToLast();
				float[] first = path.getFirstPoint();
				float[] last = path.getLastPoint();
				if (FreePath.isNear(first[0], first[1], last[0], last[1])) {
					path.close();
					closed = true;
				}
			}

		}
		// An outline left open shows the clip icon at its end.
		if (clipIcon != null && !closed) {
			clipIcon.setVisible(true, false);
		}
		return closed;
	}

	@Override
	public boolean onTouchMove(float x, float y,float nx,float ny) {
		float tmpp[] = new float[2];
		tmpp[0] = x;
		tmpp[1] = y;
		getInverseDisplayMatrix().mapPoints(tmpp);
		adjustPoint(tmpp);
		if (path != null) {
			// Moves add points with no minimum-spacing filter.
			path.addPoint(tmpp[0], tmpp[1], false);
		}
		return true;
	}

	@Override
	public void drawContent(Canvas cv, Matrix otm, boolean drawLogo) {
		cv.save();
		super.drawContent(cv, otm, drawLogo);
		cv.restore();
		if (path != null && path.getPointCount() != 0) {
			cv.save();
			cv.translate(getOffsetX(), getOffsetY());
			cv.rotate(getRotationDegrees(), 0f, 0f);
			// A closed outline darkens contentRect everywhere outside it, because the clip uses
			// DIFFERENCE.
			if (closed) {
				cv.save();
				cv.clipPath(path, Region.Op.DIFFERENCE);
				cv.drawRect(contentRect, shadePaint);
				cv.restore();
				
			}
			cv.drawPath(path, strokePaint);
			cv.restore();
			if (pointerDrawable.isVisible()) {
				if (path != null && !path.isEmpty() && pointerDrawable != null) {
					// The pointer's bottom center sits on the first point, mapped to screen by the
					// display matrix. getFirstPoint returns a fresh array, so mapping it in place
					// leaves the path unchanged.
					float[] point = path.getFirstPoint();
					if (point != null) {
						getDisplayMatrix().mapPoints(point);
						float being_w = (float) pointerDrawable.getMinimumWidth();
						float being_h = (float) pointerDrawable.getMinimumHeight();
						float left = point[0] - being_w / 2.0f;
						float top = point[1] - being_h;
						float right = point[0] + being_w / 2.0f;
						float bottom = point[1] ;
						pointerDrawable.setBounds((int)left, (int)top, (int)right, (int)bottom);
					}
				}
				pointerDrawable.draw(cv);
			}
			if (clipIcon.isVisible()) {
				if (path != null && !path.isEmpty() && clipIcon != null) {
					// The clip icon is centered on the last point and turned to the direction of
					// the final segment plus the view rotation.
					float[] point = path.getLastPoint();
					if (point != null) {
						getDisplayMatrix().mapPoints(point);
						float being_w = (float) clipIcon.getMinimumWidth();
						float being_h = (float) clipIcon.getMinimumHeight();
						float left = point[0] - being_w / 2.0f;
						float top = point[1] - being_h / 2.0f;
						float right = point[0] + being_w / 2.0f;
						float bottom = point[1] + being_h / 2.0f;
						clipIcon.setBounds((int)left, (int)top, (int)right, (int)bottom);
						iconAngle = this.path.getAngle() + getRotationDegrees();
					}
				}
				cv.rotate(iconAngle, clipIcon.getBounds().centerX(), clipIcon.getBounds().centerY());
				clipIcon.draw(cv);
			}
		}
	}
}
