/*
 * Draws a square, zoomed window onto the image around a source point, with the crop path overlaid
 * and a white border. setImageNode must run before drawing: it takes the bitmap, picks the zoom
 * factor and sets scaleMatrix to undo the node's scale. setSrcRect, setPath and setNeedFocus then
 * update the state that onDraw reads on each invalidate.
 */
package com.gallevio.imagelib.freecrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.gallevio.imagelib.R;

import java.lang.reflect.InvocationTargetException;

public class Magnifier extends View {

	private float zoomScale;
	private Rect sourceRect;
	private Paint strokePaint;
	private Paint maskPaint;
	private Bitmap image;
	private ImageEditView imageNode;
	private FreePath cropPath;
	private int radius;
	
	private Paint borderPaint;
	
	private int screenWidth;
	private int screenHeight;
	private int sideX;
	private int sideY;
	
	private int imageHeight;
	private int imageWidth;
	private int minSize;
	
	//size for zoom
	private int zoomSize;
	
	private Matrix scaleMatrix;
	private Path transformedPath;
	
	private boolean needFocus;
	
	private Path framePath;
	
	private RectF outerRect;
	private RectF borderRect;
	private Rect scaledRect;


	@SuppressLint("NewApi")
	public Magnifier(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (Build.VERSION.SDK_INT >= 11)
		{
			try {
				getClass().getMethod("setLayerType", new Class[] {int.class, Paint.class}).invoke(this, new Object[] {
					View.LAYER_TYPE_SOFTWARE, null
				});
			}
			catch (NoSuchMethodException e) {}
			catch (IllegalArgumentException e) {}
			catch (IllegalAccessException e) {}
			catch (InvocationTargetException e) {}
			catch (UnsupportedOperationException e)
			{
				e.printStackTrace();
			}
		}
				
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// The window side is 2 * radius, about 30% of the screen width. For a 1080-pixel-wide
		// screen, radius is 162, the side is 324 and getMagnifierWidth returns 329.
		radius = Math.round(screenWidth * 0.15f);
		outerRect = new RectF(0,0, radius * 2, radius*2);
		borderRect = new RectF(0,0, radius * 2 + 5, radius*2 + 5);
		framePath = new Path();
		framePath.addRect(outerRect, Path.Direction.CW);		
	
		sourceRect = new Rect();

		strokePaint = new Paint();
		strokePaint.setColor(getResources().getColor(R.color.bg_popup_blue_selected));
		strokePaint.setStrokeWidth(4);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		
		//mask for canvas rather than path
		maskPaint = new Paint();
		maskPaint.setARGB(125, 50, 50, 50);
		maskPaint.setAntiAlias(true);
		
		//border paint for magnifier
		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		
		
		transformedPath = new Path();
		scaleMatrix = new Matrix();
		
		// zoomSize is twice the window side, e.g. 648 when radius is 162.
		zoomSize = (int) (radius*2 * 2f);
		sideX = radius * 2;
		sideY = radius * 2;
		
		setBackgroundColor(Color.BLACK);
	}
	
	public int getMagnifierWidth() {
		return radius * 2 + 5;
		
	}
	
	public void setImageNode(ImageEditView view) {
		this.imageNode = view;
		if (imageNode != null) {
			scaleMatrix.setScale(1f/imageNode.getScale(), 1f/imageNode.getScale());
			image = imageNode.getBitmap();
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			minSize = Math.min(imageWidth, imageHeight);
			// Zoom is raised only when the image's shorter side is under twice the window side.
			// With radius 162, a 500x800 image gives 500/324 ≈ 1.54, so zoomScale = 648/500 =
			// 1.296. A 1000x1500 image gives about 3.09, so zoomScale stays 1.
			if (minSize / (radius * 2f) < 2f) { //size is not enough for zoom 2x
				zoomScale = zoomSize / (float) minSize;
			} else {
				zoomScale = 1;
			} 
			int scaledWidth = Math.round(imageWidth * zoomScale);
			int scaledHeight = Math.round(imageHeight * zoomScale);
			// The image bounds after zooming, later filled by the dimming mask.
			this.scaledRect = new Rect(0,0, scaledWidth, scaledHeight);
		}
	}

	public void setPath(FreePath path) {
		this.cropPath = path;
	}
	
	public void setNeedFocus(boolean needFocus) {
		this.needFocus = needFocus;
	}
	
	/**
	 * Builds a square of side 2 * radius centred on the point, with edges truncated to int by the
	 * casts.
	 */
	public void setSrcRect(PointF srcRect) {
		sourceRect.left = (int) (srcRect.x - radius);
		sourceRect.right = (int) (srcRect.x + radius);
		sourceRect.top = (int) (srcRect.y - radius);
		sourceRect.bottom = (int) (srcRect.y + radius);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null && !image.isRecycled()) {
			canvas.save();
			// Scales about the window centre, then shifts the bitmap so the source square's
			// top-left lands at the view origin.
			canvas.scale(zoomScale, zoomScale, sideX / 2f, sideY / 2f);
			canvas.drawBitmap(image, -sourceRect.left, -sourceRect.top, null);
			canvas.restore();
		}
		
		if (cropPath != null && cropPath.getPointCount() != 0) {
			canvas.save();
			canvas.scale(zoomScale, zoomScale, sideX / 2f, sideY / 2f);
			canvas.translate(-sourceRect.left, -sourceRect.top);
				
				
			float[] firstPoint = cropPath.getFirstPoint();
			 
			// The path is scaled by 1 / node scale into a Path that is reused on every draw
			// instead of allocating a new one.
			cropPath.transform(scaleMatrix, transformedPath);
			
			// When focus is wanted, the area outside the path is clipped in and filled with
			// translucent grey, which dims everything but the enclosed region.
			if (needFocus) {
				canvas.save();
				canvas.clipPath(transformedPath, android.graphics.Region.Op.DIFFERENCE);
				maskPaint.setStrokeWidth(4 / zoomScale);
				maskPaint.setAntiAlias(true);
				canvas.drawRect(scaledRect, maskPaint);
				canvas.restore();
			}
				
			strokePaint.setColor(Color.RED);
			// Widths and the marker radius are divided by zoomScale so they come out about 4
			// pixels wide after the canvas scaling.
			strokePaint.setStrokeWidth(4 / zoomScale);  //need smaller width for proper zooming
			canvas.drawCircle(firstPoint[0], firstPoint[1], 4 / zoomScale, strokePaint);
			int color = getResources().getColor(R.color.bg_popup_blue_selected);
			strokePaint.setColor(color);
			canvas.drawPath(transformedPath, strokePaint);				
			canvas.restore();
		}
			
		
		// Drawn last and outside any scaling, so the white border always frames the window at its
		// full size.
		canvas.drawRect(borderRect, borderPaint);
	}
}
