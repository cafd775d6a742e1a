/*
 * Forwards touch input on this image view to an ImageEditView node and keeps an optional Magnifier
 * in step with the finger. Events are dropped while no node is set or after lock() has been
 * called. One-finger moves go through handleTouchMove, and two-finger moves pass both pointers to
 * the node when it is a MultiTouchImageNode. For other nodes, which are cast to FreeCropView2, the
 * magnifier is given the node's path, the touch point mapped through the node's touch matrix, and
 * whether the path is closed. Drawing is delegated to the node under an anti-aliasing,
 * bitmap-filtering draw filter.
 */
package com.gallevio.imagelib.freecrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;

public class FreeCropView extends ImageView {

	private boolean locked = false;
	private ImageEditView imageNode;
	private Magnifier magnifier;
	private RelativeLayout magnifierLayout;
	public boolean touched = false;
	private int screenWidth;
	private int screenHeight;
	private PaintFlagsDrawFilter drawFilter;

	@SuppressLint("NewApi")
	public FreeCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// On API 11 and above, setLayerType is called by reflection to put the view on a software
		// layer; any reflection failure is ignored and the default layer is kept.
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
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to every paint drawn
        // through the canvas this filter is set on.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	public void setImageNode(ImageEditView view) {
		this.imageNode = view;
	}
	
	public final void setMagnifier(Magnifier magnifier, RelativeLayout magnifierLayout) {
		this.magnifier = magnifier;
		this.magnifierLayout = magnifierLayout;
	}
	
	public final void lock() {
		locked = true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (h != oldh) {
			int[] location = new int[2];
			getLocationOnScreen( location );
		}
	}
	 
	/**
	 * Runs one point through the matrix, e.g. a scale of 0.5 maps (200, 100) to (100, 50).
	 */
	private static PointF mapPoint( final float x, final float y, final Matrix m ) {
		final float p[] = new float[] { x, y };
		m.mapPoints( p );
		return new PointF( p[ 0 ], p[ 1 ] );
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// Returning false means the touch is not consumed, so this view gets no later events of
		// that gesture.
		if (imageNode == null) {
			return false;
		}
		
		if (locked) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A multi-touch node's own result is returned directly, which skips the magnifier
			// update and the invalidate below.
			if (imageNode instanceof MultiTouchImageNode) {
				return imageNode.onTouchDown(event.getX(), event.getY());
			}

			// Public flag set on the first down; nothing here ever clears it.
			if (!touched) {
				touched  = true;
			}
			if (magnifierLayout != null) {
				magnifierLayout.setVisibility(VISIBLE);
			}
			imageNode.onTouchDown(event.getX(), event.getY());
			// The magnifier is centred on the touch point converted into the node's coordinates,
			// not on raw view coordinates.
			if (magnifier != null) {
				magnifier.setPath(((FreeCropView2) imageNode).getPath());
				Matrix m = imageNode.getTouchMatrix();
				final PointF pt = mapPoint(event.getX(), event.getY(), m);

				magnifier.setSrcRect(pt);
				magnifier.setNeedFocus(((FreeCropView2) imageNode).isClosed());	
				magnifier.invalidate();
			}

			break;

		case MotionEvent.ACTION_UP:
			if (imageNode instanceof MultiTouchImageNode) {
				event.getX();
				event.getY();
				imageNode.onTouchUp();

			} else {
				event.getX();
				event.getY();
				imageNode.onTouchUp();

				if (magnifier != null) {
					magnifier.setNeedFocus(((FreeCropView2) imageNode).isClosed());
					magnifier.invalidate();
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// Platforms at or below ECLAIR are always treated as single-touch.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR) { // 2.0 and below
				imageNode.setMultiTouch(false);
				handleTouchMove(event);
			} else {
				// Three or more pointers match no case and fall through to the final invalidate
				// without moving the node.
				switch (MotionEventCompat.getPointerCount(event)) {
				case 1:
					imageNode.setMultiTouch(false);
					handleTouchMove(event);	

					invalidate();
					return true;
				case 2:
					imageNode.setMultiTouch(true);
					if (imageNode instanceof  MultiTouchImageNode) {
						float x0 = MotionEventCompat.getX(event, 0);
						float y0 = MotionEventCompat.getY(event, 0);
						float x1 = MotionEventCompat.getX(event, 1);
						float y1 = MotionEventCompat.getY(event, 1);

						imageNode.onTouchMove(x0, y0, x1, y1);
					}	
					invalidate();
					return true;
				default:
					break;
				}

			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		}

		invalidate();
        return true;
    }
     
	/**
	 * Moves the node by the first pointer only and passes zeros for the second pointer's
	 * coordinates.
	 */
	private void handleTouchMove(MotionEvent event) {
		 if (imageNode instanceof  MultiTouchImageNode) {
			 float x0 = event.getX();
			 float y0 = event.getY();

			 imageNode.onTouchMove(x0, y0, 0, 0);
		 } else {
			 float x0 = event.getX();
			 float y0 = event.getY();
			 imageNode.onTouchMove(x0, y0, 0, 0);

			 if (magnifier != null && magnifierLayout != null) {
				 final int magnifierWidth = magnifier.getMagnifierWidth();
				 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(magnifierWidth, magnifierWidth);
				 // Moves the magnifier out from under the finger. A touch inside the top-left
				 // square of magnifierWidth puts it at the top right, and one inside the top-right
				 // square puts it at the top left. For example, with a width of 329 on a 1080-wide
				 // screen, a touch at (1000, 50) is beyond 751, so the magnifier goes to the top
				 // left. Elsewhere its layout is left unchanged.
				 if (event.getX() < magnifierWidth && event.getY() < magnifierWidth) {
					 params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					 params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					 magnifierLayout.setLayoutParams(params);
				 }

				 if (event.getX() > screenWidth - magnifierWidth && event.getY() < magnifierWidth) {
					 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					 params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					 magnifierLayout.setLayoutParams(params);
				 }

				 Matrix m = imageNode.getTouchMatrix();
				 final PointF ptf = mapPoint(event.getX(), event.getY(), m);

				 magnifier.setSrcRect(ptf);
				 magnifier.setPath(((FreeCropView2) imageNode).getPath());
				 magnifier.invalidate();
			 }
		 }
    }

    @Override
    protected void onDraw(Canvas c) {
         // The ImageView content is drawn first, and then the node draws over it.
         super.onDraw(c);
		if (imageNode != null) {
			c.setDrawFilter(drawFilter);
			imageNode.drawNode(c, null, false);
		}
    }
}
