/*
 * A Path that keeps its raw points in growable arrays and draws a smoothed curve through them,
 * with every drawn coordinate multiplied by scale. Each new point adds a quadratic segment that
 * uses the previous point as control and ends at their midpoint. moveTo clears everything and
 * starts a new path, addPoint extends it, and setPoints replays whole arrays. A bounds box of the
 * added points is kept, and input stops at 5000 points.
 */
package com.gallevio.imagelib.freecrop;

import android.graphics.Path;
import android.graphics.RectF;

public final class FreePath extends Path {
	private int pointCount = 0;
	private float scale = 1;
	/**
	 * Raw, unscaled points. Only the first pointCount entries are valid, and the arrays grow by
	 * 200 when full.
	 */
	private float[] xs = new float[200];
	private float[] ys = new float[200];
	/**
	 * Box of the raw points added by addPoint; -1 on every side means unset.
	 */
	private RectF bounds = new RectF(-1, -1, -1, -1);
	/**
	 * @param scale
	 * 			the scale value for this path.
	 * 			You can transform to desired size in order to lower the point count.
	 */
	public FreePath(float scale) {
		super();
		this.scale = scale;
	}
	
	public FreePath() {
		this(1);
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public float getScale() {
		return scale;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	/**
	 * Both axis differences must be under 50 in raw units. (0,0) and (40,49) are near, while (0,0)
	 * and (50,0) are not.
	 */
	public static boolean isNear(float x1, float y1, float x2, float y2) {
		final float DELTA_MAX = 50;
		final float wD = Math.abs(x2 - x1);
		final float hD = Math.abs(y2 - y1);
		return wD < DELTA_MAX && hD < DELTA_MAX;
	}
	
	public static boolean isTiny(RectF bounds) {
		// A null box, or one under 5 wide and under 5 high, is tiny. The unset box left by reset
		// has zero size, so it counts as tiny.
		return bounds == null || (bounds.width() < 5 && bounds.height() < 5);
	}

	private final static int MAX_POINT = 5000;
	
	public void addPoint(float x, float y, boolean useFilter) {
		// At 5000 points any further points are dropped.
		if (pointCount == MAX_POINT)
			return;
		
		if (pointCount == 0) {
			moveTo(x, y);
			return;
		} else {
			float lx1 = xs[pointCount - 1] * scale;
			float ly1 = ys[pointCount - 1] * scale;

			float newx = x * scale;
			float newy = y * scale;
			// With the filter on, a point closer than 10 scaled units on both axes to the last one
			// is skipped.
			if (useFilter) {
				float deltax = Math.abs(newx - lx1);
				float deltay = Math.abs(newy - ly1);
				if (deltax < 10 && deltay < 10)
					return;
			}
			// Each segment ends halfway to the new point. From (10,10) to (30,20) at scale 1, the
			// quad uses (10,10) as control and ends at (20,15).
			float mx = (newx + lx1) / 2;
			float my = (newy + ly1) / 2;

			quadTo(lx1, ly1, mx, my);
			if (xs.length <= pointCount || ys.length <= pointCount) {
				float[] tmp = new float[xs.length + 200];
				System.arraycopy(xs, 0, tmp, 0, pointCount);
				xs = tmp;
				tmp = new float[ys.length + 200];
				System.arraycopy(ys, 0, tmp, 0, pointCount);
				ys = tmp;
			}
			if (bounds.left < 0 || x < bounds.left)
				bounds.left = x;
			if (x > bounds.right)
				bounds.right = x;
			if (bounds.top < 0 || y < bounds.top)
				bounds.top = y;
			if (y > bounds.bottom)
				bounds.bottom = y;

			xs[pointCount] = x;
			ys[pointCount] = y;
			++pointCount;
		}
	}
	
	public float getAngle() {
		if (pointCount < 2)
			return 0;
		if (xs == null || ys == null)
			return 0;
		// y is negated because screen y grows downward, so the result is clockwise degrees from
		// straight up. A last step to the right gives 90 and a step upward gives 0.
		float dx = xs[pointCount - 1] - xs[pointCount - 2];
		float dy = -ys[pointCount - 1] + ys[pointCount - 2];
		return (float) Math.toDegrees(Math.atan2(dx, dy));
	}
	
	public float[] getLastPoint() {
		if (pointCount == 0 || xs == null || ys == null)
			return null;

		return new float[] { xs[pointCount - 1], ys[pointCount - 1] };
	}
	
	public float[] getFirstPoint() {
		if (pointCount == 0 || xs == null || ys == null)
			return null;

		return new float[] { xs[0], ys[0] };
	}
	
	public float[] getXs() {
		float[] out = new float[pointCount];
		for (int i = 0; i < pointCount; ++i) {
			out[i] = xs[i];
		}
		return out;
	}

	public float[] getYs() {
		float[] out = new float[pointCount];
		for (int i = 0; i < pointCount; ++i) {
			out[i] = ys[i];
		}
		return out;
	}
	
	@Override
	public void moveTo(float x, float y) {
		// Clears the old curve, points and bounds; the stored first point stays unscaled.
		reset();
		super.moveTo(x*scale, y*scale);
	
		pointCount = 0;
		xs[pointCount] = x;
		ys[pointCount] = y;
		++pointCount;
	}
	
	public void lineToLast() {
		if(pointCount == 0) return;
		// Adds a straight line to the last raw point, because the curve otherwise ends at the last
		// midpoint.
		super.lineTo(xs[pointCount-1]*scale,ys[pointCount-1]*scale);
	}
	
	@Override
	public void reset() {
		super.reset();
		bounds.bottom = bounds.top = bounds.right = bounds.left = -1;
		pointCount = 0;
	}

	public boolean isNearLast(float x, float y) {
		if (pointCount == 0) {
			return false;
		}
		// The Euclidean distance in raw units, times scale, must be under 50.
		return Math.sqrt(Math.pow(x - xs[pointCount - 1], 2) + Math.pow(y - ys[pointCount - 1], 2)) * scale < 50;
	}

	public void setPoints(float[] nx, float[] ny, boolean close) {
		// Null or mismatched arrays leave the path as it was. Otherwise moveTo drops the old path
		// and the remaining points are replayed unfiltered.
		if (nx == null || ny == null || nx.length != ny.length)
			return;
		
		if (nx.length > 0 && nx.length <= 5000)
			moveTo(nx[0], ny[0]);

		for (int i = 1; i < nx.length; ++i) {
			addPoint(nx[i], ny[i], false);
		}

		// the path is closed only when the flag says so
		if (close)
			close();
	}
	
	public int getPointCount() {
		return pointCount;
	}

}
