/*
 * Draws a crop rectangle with corner handles over an ImageEditView and turns touches into
 * rotations, scalings and moves of the host, never of cropRect itself. hitTest maps the box
 * corners to screen pixels through the host's content and display matrices and returns a hit code.
 * It also records the touch angle and clears the stored distance. handleDrag then acts on that
 * code, comparing each step with the angle and finger distance left by the previous call. Scaling
 * is clamped by comparing the box's on-screen size with the larger screen side. cropRect must be
 * set, usually by setImage, before draw, hitTest or handleDrag run.
 */
package com.gallevio.imagelib.freecrop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gallevio.imagelib.R;

public final class CropBox {
	private boolean initialized = false;
	private boolean rotated = false;
	private float aspectRatio;
	private final Paint overlayPaint = new Paint();
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();
	public Matrix matrix;
	private RectF imageRect;
	/**
	 * Shared with the RectF passed to setImage, not copied, so the caller and the box hold the
	 * same object. It is in the space that the host's content matrix maps from.
	 */
	public RectF cropRect;
	View view;
	private ImageEditView host;
	private boolean hidden;
	private Drawable cornerHandle;
	private Drawable moveHandle;
	/**
	 * Degrees from the box center to the last touch, as angleBetween measures it. Each drag step
	 * rotates the host by the change from this value and then stores the new one.
	 */
	private float angle;
	/**
	 * Finger distance seen by the previous drag step. Zero means there was no previous step, so
	 * the next step only records a distance and does not scale. hitTest sets it to zero.
	 */
	private float lastDistance = 1;
	private Bitmap cachedBitmap;
	/**
	 * Larger of the display's width and height in pixels, the yardstick for isTooLarge and
	 * isTooSmall.
	 */
	private int screenMax = 0;
	
	private int mode = CropMode.NORMAL;

	public CropBox(View view, ImageEditView host) {
		this.view = view;
		this.host = host;
		
		Resources res = this.view.getResources();
		int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
		screenMax = screenWidth > screenHeight? screenWidth : screenHeight;
		cornerHandle = res.getDrawable(R.drawable.gallevio_imagelib_icon_handle);
		moveHandle = res.getDrawable(R.drawable.gallevio_imagelib_icon_move_r);
	}

	/**
	 * Draw the crop box.
	 */
	public final void draw(Canvas canvas) {
		// A hidden box draws nothing, neither outline nor handles.
		if (hidden)
			return;

		Path path = new Path();
		RectF rect = new RectF(cropRect);
		path.addRect(rect, Path.Direction.CW);
		//outline
		borderPaint.setColor(0x880000FF);
		borderPaint.setAntiAlias(true);
		canvas.drawPath(path, borderPaint);
		
		
		// Handles appear only in NORMAL and SCALE modes; any other mode shows just the outline.
		if (mode == CropMode.NORMAL || mode == CropMode.SCALE)
		{
				if (rotated) {
					//draw rotate handle
					int w = cornerHandle.getIntrinsicWidth();
					int h = cornerHandle.getIntrinsicHeight();
					// One handle sits on the circle of radius half the box width, 45 degrees up
					// and right of the center. For a 200-wide box r is about 70.7 and a is 71, so
					// the handle is centered 71 right of and 71 above the center.
					double r = Math.cos(Math.PI / 4.0) * (cropRect.width() / 2.0);
					int a = (int) Math.round(r);
					float x = cropRect.left+(cropRect.width() / 2.0f);
					float y = cropRect.top+(cropRect.height() / 2.0f);
					int l = (int) (x + a - w / 2);
					int t = (int) (y - a - h / 2);
					cornerHandle.setBounds(
						l,
						t,
						cornerHandle.getIntrinsicWidth() + l,
						cornerHandle.getIntrinsicHeight() + t
					);
					cornerHandle.draw(canvas);
				}		
				else {
					int l = 0;
					int t = 0;
					int r = 0;
					int b = 0;
					int px = 0;
					int py = 0;
	
					l = (int) cropRect.left;
					t = (int) cropRect.top;
					r = (int) cropRect.right;
					b = (int) cropRect.bottom;
	
					px = cornerHandle.getIntrinsicWidth() / 2;
					py = cornerHandle.getIntrinsicHeight() / 2;
					// Each handle gets its own save/restore, so the counter-scale below affects
					// only that handle and pivots on its own corner.
					canvas.save();
					// Scaling by the inverse of host scale times display scale cancels that zoom
					// for the icon. With scale 2 and display scale 1 the icon is drawn at half
					// size in canvas units, so its size does not follow the zoom.
					if(host != null)
						canvas.scale(1 / (host.getScale() * host.displayScaleX), 1 / (host.getScale() * host.displayScaleY), l, t);
					cornerHandle.setBounds(
						l - px,
						t - py,
						l + px,
						t + py
					);
					cornerHandle.draw(canvas);
					canvas.restore();
					
					canvas.save();
					if(host != null)
						canvas.scale(1 / (host.getScale() * host.displayScaleX), 1 / (host.getScale() * host.displayScaleY), r, t);
					cornerHandle.setBounds(
						r - px, 
						t - py, 
						r + px, 
						t + py
					);
					cornerHandle.draw(canvas);
					canvas.restore();
					
					canvas.save();
					if(host != null)
						canvas.scale(1 / (host.getScale() * host.displayScaleX), 1 / (host.getScale() * host.displayScaleY), l, b);
					cornerHandle.setBounds(
						l - px, 
						b - py, 
						l + px, 
						b + py
					); 
					cornerHandle.draw(canvas);
					canvas.restore();
					
					// The bottom-right corner gets the move icon instead of a corner handle.
					// handleDrag treats a hit there (code 4) as rotate plus scale.
					int px_4_MoveIcon = moveHandle.getIntrinsicWidth() / 2;
					int py_4_MoveIcon = moveHandle.getIntrinsicHeight() / 2;
					canvas.save();
					if(host != null)
						canvas.scale(1 / (host.getScale() * host.displayScaleX), 1 / (host.getScale() * host.displayScaleY), r, b);
					moveHandle.setBounds(
						r - px_4_MoveIcon,
						b - py_4_MoveIcon,
						r + px_4_MoveIcon, 
						b + py_4_MoveIcon
					); 
					moveHandle.draw(canvas);
					canvas.restore();
					
				}
		}
		
	}

	public final void setMode(int mode) {
		// Repaints only when the mode really changes.
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}
	private boolean isTooLarge() {
		// Maps a copy of the box through the content and then the display matrix, so size is the
		// larger side of its on-screen bounding box. On a 1080 by 1920 screen the limit is 2880
		// pixels.
		RectF rect = new RectF(
				cropRect.left, 
				cropRect.top, 
				cropRect.right, 
				cropRect.bottom);
		host.getContentMatrix().mapRect(rect);
		host.getDisplayMatrix().mapRect(rect);
		float w = rect.width();
		float h = rect.height();
		float size = w > h? w:h; 
		return size > screenMax * 1.5f;
	}
	
	private boolean isTooSmall() {
		// Same mapping as isTooLarge; on a 1080 by 1920 screen the box is too small below 192
		// pixels.
		RectF rect = new RectF(
				cropRect.left, 
				cropRect.top, 
				cropRect.right, 
				cropRect.bottom);
		host.getContentMatrix().mapRect(rect);
		host.getDisplayMatrix().mapRect(rect);
		float w = rect.width();
		float h = rect.height();
		float size = w > h? w:h; 
		return size < screenMax * 0.1f;
	}
	
	/**
	 * Rounds each edge to the nearest integer, so 10.5 becomes 11.
	 */
	private Rect toRect() {
		RectF rect = new RectF(
				cropRect.left, 
				cropRect.top, 
				cropRect.right, 
				cropRect.bottom);
		return new Rect(Math.round(rect.left),Math.round(rect.top),Math.round(rect.right),Math.round(rect.bottom));
	}
	
	/**
	 * Stores the direction of the start point as seen from the end point, without rotating
	 * anything.
	 */
	public final void updateAngle(float startX, float startY, float endX, float endY) {
		angle = angleBetween(new PointF(startX, startY), new PointF(endX, endY));
	}
	
	public final int hitTest(float cx, float cy) {
		toRect();

		float cropX = (cropRect.left + cropRect.right) / 2;
		float cropY = (cropRect.top + cropRect.bottom) / 2;
		if(host != null) {
			// The touch goes back through the inverse display matrix while the box center goes
			// forward through the content matrix, so both end up in the same space for the angle.
			PointF ptTouch = mapPoint(cx,cy,host.getInverseDisplayMatrix());
			PointF ptCrop = mapPoint(cropX,cropY, host.getContentMatrix());
			angle = angleBetween(new PointF(ptTouch.x, ptTouch.y),new PointF(ptCrop.x, ptCrop.y));
			// Starting from identity, the two setConcat calls build display times content, which
			// maps box coordinates straight to screen pixels.
			Matrix mtx = new Matrix();
			mtx.setConcat(host.getContentMatrix(), mtx);
			mtx.setConcat(host.getDisplayMatrix(), mtx);
			
			PointF pts = mapPoint(cropRect.left, cropRect.top, mtx);
			PointF ptr = mapPoint(cropRect.right, cropRect.top, mtx);
			PointF pbr = mapPoint(cropRect.right, cropRect.bottom, mtx);
			PointF pbl = mapPoint(cropRect.left, cropRect.bottom, mtx);
			
			// 1: top-left, 2: top-right, 4: bottom-right, 3: bottom-left, 5: inside the box
			int hit = 0;
			// Corners are tested in this order and the first one within 30 screen pixels wins, so
			// on a tiny box where corners overlap, top-left is chosen.
			if (distance(cx, cy, pts.x, pts.y) < 30)
				hit = 1;
			else if (distance(cx, cy, ptr.x, ptr.y) < 30)
				hit = 2;
			else if (distance(cx, cy, pbr.x, pbr.y) < 30)
				hit = 4;
			else if (distance(cx, cy, pbl.x, pbl.y) < 30)
				hit = 3;
			
			RectF rect = new RectF();
			mtx.mapRect(rect,cropRect);
			// Inside counts only when no corner matched. The test uses the mapped rectangle's
			// axis-aligned bounds, which for a rotated box also take in areas just outside its
			// edges.
			if (hit == 0 && rect.contains(cx, cy))
				hit = 5;
			// Zero makes the first drag step after a touch-down only record the finger distance.
			lastDistance = 0;
			return hit;
		}
		return 0;
	}


	/**
	 * Applies one touch step to the host. Two fingers rotate and scale around the box center. With
	 * one finger, the hitTest code picks the action: 5 moves, 4 rotates and scales, 1 to 3 only
	 * scale, and 0 does nothing. ox, oy go straight to moveBy; foX, foY is the first finger and
	 * fnX, fnY the second.
	 */
	public final void handleDrag(boolean isTwoTouch, int hit, float ox, float oy, float foX,
			float foY, float fnX, float fnY) {
		toRect();
		if(isTwoTouch) {
			if(null == host) return;
			float cropX = (cropRect.left + cropRect.right) / 2;
			float cropY = (cropRect.top + cropRect.bottom) / 2;
			PointF ptFirstOri = mapPoint(foX,foY,host.getInverseDisplayMatrix());
			PointF ptSecOri = mapPoint(fnX,fnY,host.getInverseDisplayMatrix());
			PointF ptCrop = mapPoint(cropX,cropY, host.getContentMatrix());
			//start to handle rotate animtion
			float rn = angleBetween(new PointF(ptFirstOri.x, ptFirstOri.y),new PointF(ptSecOri.x, ptSecOri.y));
			// Rotation is the change in angle since the last step. angle then takes the new value,
			// so the same turn is not applied twice.
			float ro = angle - rn;
			host.rotateAround(ro,ptCrop.x,ptCrop.y);
			angle = rn;
			//start to handle scale animation.
			float distanceAfterRotate = distance(ptFirstOri.x,ptFirstOri.y,ptSecOri.x,ptSecOri.y);
			
			if(lastDistance != 0) {
				// Scale follows the change in finger spacing, so going from 200 to 300 pixels
				// gives 1.5. The limit checks use the box size before this step. A limit that is
				// hit sets the ratio to 1, so the host stays at its current scale.
				float ratioAnim = distanceAfterRotate / lastDistance;
				if(ratioAnim > 1.0f) {
					if(isTooLarge()) {
						ratioAnim = 1.0f;
					}
					host.scaleAround(ratioAnim,ratioAnim,ptCrop.x,ptCrop.y);
				} else {
					if(isTooSmall()) {
						ratioAnim = 1.0f;
					}
					host.scaleAround(ratioAnim,ratioAnim,ptCrop.x,ptCrop.y);
				}
			}
			lastDistance = distanceAfterRotate;
		}else if(hit == 0) {
			return;
		}else if (hit == 5) {
			host.moveBy(ox,oy);
			view.invalidate();
		}
		
		else if(4 == hit) {

			//get center point position of the cropbox.
			if(null == host) return;
			float cropX = (cropRect.left + cropRect.right) / 2;
			float cropY = (cropRect.top + cropRect.bottom) / 2;
			PointF ptFirstOri = mapPoint(foX,foY,host.getInverseDisplayMatrix());
			// With one finger the box center takes the place of the second finger. Circling the
			// handle around the center rotates, and moving it outward enlarges.
			PointF ptSecOri = mapPoint(cropX,cropY, host.getContentMatrix());
			float rn = angleBetween(new PointF(ptFirstOri.x, ptFirstOri.y),new PointF(ptSecOri.x, ptSecOri.y));
			float ro = angle - rn;
			host.rotateAround(ro,ptSecOri.x,ptSecOri.y);
			angle = rn;
			float distanceAfterRotate = distance(ptFirstOri.x,ptFirstOri.y,ptSecOri.x,ptSecOri.y);
			if(lastDistance != 0) {
				float ratioAnim = distanceAfterRotate / lastDistance;
				if(ratioAnim > 1.0f) {
					if(isTooLarge()) {
						ratioAnim = 1.0f;
					}
					
					host.scaleAround(ratioAnim,ratioAnim,ptSecOri.x,ptSecOri.y);
				} else {
					if(isTooSmall()) {
						ratioAnim = 1.0f;
					}
					host.scaleAround(ratioAnim,ratioAnim,ptSecOri.x,ptSecOri.y);
				}
			}
			lastDistance = distanceAfterRotate;
		}
		else if((1 == hit ||2 == hit ||3 == hit)) {
			//get center point position of the cropbox.
			if(null == host) return;
			float cropX = (cropRect.left + cropRect.right) / 2;
			float cropY = (cropRect.top + cropRect.bottom) / 2;
			PointF ptFirstOri = mapPoint(foX,foY,host.getInverseDisplayMatrix());
			PointF ptSecOri = mapPoint(cropX,cropY,host.getContentMatrix());
			// Corner handles only scale, by the change in distance from the finger to the box
			// center.
			float distanceAfterRotate = distance(ptFirstOri.x,ptFirstOri.y,ptSecOri.x,ptSecOri.y);
			if(lastDistance != 0) {
				float ratioAnim = distanceAfterRotate / lastDistance;
				if(ratioAnim > 1.0f) {
					if(isTooLarge()) {
						ratioAnim = 1.0f;
					}
					host.scaleAround(ratioAnim,ratioAnim,ptSecOri.x,ptSecOri.y);
				} else {
					if(isTooSmall()) {
						ratioAnim = 1.0f;
					}
					host.scaleAround(ratioAnim,ratioAnim,ptSecOri.x,ptSecOri.y);
				}
			}
			lastDistance = distanceAfterRotate;
		} 
	}
	/**
	 * Returns the direction of a as seen from b in degrees, going counter-clockwise on screen
	 * where y grows downward. Directly above gives 360, left 90, below 180 and right 270. The sine
	 * is diffX over the distance, clamped to [-1, 1] against rounding before asin, and the signs
	 * of diffX and diffY pick the quadrant.
	 */
	private static float angleBetween(PointF a,PointF b) {
			float diffX = a.x-b.x;
			float diffY = a.y-b.y;
			double dis = Math.sqrt(diffX * diffX + diffY * diffY);
			double sinA = diffX / dis;
			if (sinA > 1.0d) {
				sinA = 1.0d;
			} else if (sinA < -1.0d){
				sinA = -1.0d;
			}
			float asinAngle = (float) (Math.asin(sinA) * 180 / Math.PI);
			float angle = 0f;
			
			if (diffX >= 0 && diffY <= 0) {  
			    angle = 360f-asinAngle; 
			} else if (diffX <= 0 && diffY <= 0) {  
			     
				angle = -asinAngle; 
			} else if (diffX <= 0 && diffY >= 0) {  
			    angle = 180f+asinAngle;  
			} else if (diffX >= 0 && diffY >= 0) {  
			    angle = 180f+asinAngle; 
			}  
			return angle;
	}
	private static float distance(float x1,float y1,float x2,float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	/**
	 * Maps one point through m and returns it as a new PointF, leaving x and y as they were.
	 */
	public static PointF mapPoint(float x, float y,Matrix m){
		float pts[] = new float[2];
		pts[0] = x;
		pts[1] = y;
		m.mapPoints(pts);
		return new PointF(pts[0], pts[1]);
	}

	/**
	 * Sets cropRect, so it must run before draw, hitTest or handleDrag. It resets mode to NORMAL
	 * without repainting.
	 */
	public final void setImage(Bitmap bitmap, Matrix matrix, RectF irect, RectF crect, boolean modifiable) {
		this.matrix = new Matrix(matrix);
		cachedBitmap = null;
		cropRect = crect;
		imageRect = irect;
		initialized = true;

		aspectRatio = cropRect.width() / cropRect.height();

		overlayPaint.setARGB(125, 50, 50, 50);
		// The stroke width shrinks as the host scale grows; at scale 2 it is 1.5.
		if(host != null)  
			borderPaint.setStrokeWidth(3 / host.getScale());
		else 
			borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		mode = CropMode.NORMAL;

	}
}
