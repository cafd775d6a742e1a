/*
 * Draws the decoration of its owning StickerView: when the owner's circleBorder is set, a white
 * stroked circle with the scale icon toward its lower right, otherwise a white outline of the
 * view's bounds. Paints and the icon bitmap are prepared once in the constructor, with stroke
 * widths and shadows converted from dp, and onDraw only reads the owner's flag to choose a branch.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.common.utils.DimenUtils;
import com.gallevio.baselib.R;

final class StickerHandleView extends View {
	private Paint circlePaint = null;
	private Bitmap bitmap = null;
	Paint borderPaint;
	private int strokeWidth = 12;
	private int dragPadding = 24;
	private int handleSize = 10;
	final StickerView owner;
	public StickerHandleView(StickerView view,Context context) {
		super(context);
		owner = view; 
		strokeWidth = DimenUtils.dp2px(context, 4);
		dragPadding = DimenUtils.dp2px(context, 8);
		circlePaint = new Paint();
		circlePaint.setStrokeWidth(strokeWidth);
		circlePaint.setAntiAlias(true);
		circlePaint.setFilterBitmap(true);
		circlePaint.setDither(true);
		circlePaint.setSubpixelText(true);
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setShadowLayer(DimenUtils.dp2px(context, 2), 0, 0, 0x32000000);
		borderPaint = new Paint();
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setShadowLayer(DimenUtils.dp2px(context, 4), 0, 0, 0x32000000);
		// Both branches cast to BitmapDrawable, so the drawable resource must be a bitmap; the
		// themed overload exists from API 21.
		if(Build.VERSION.SDK_INT >= 21) bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_breast_scale,context.getTheme())).getBitmap();
		else bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_breast_scale)).getBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		   super.onDraw(canvas);
		   if(owner.circleBorder){
				   // The radius is 90% of half the width, and half the width serves as both centre
				   // coordinates, so the circle fills the view when it is square.
				   int r = (int)((getWidth() *0.9)/2);
				   canvas.drawCircle(getWidth()/2, getWidth()/2, r, circlePaint);
				   float x = getWidth()/2.0f - bitmap.getWidth()/2.0f;
				   // The icon sits on the diagonal 0.72 r past the spot that would centre it:
				   // width 200 gives r 90 and centre 100, and a 40 px bitmap gives x 80 and X
				   // 144.8 on both axes.
				   float X = x + (float)( r * 0.72);
				   canvas.drawBitmap(bitmap, X, X,borderPaint);
		   }else{
			    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)getLayoutParams();
			    Rect r = new Rect();
			    // The outline is built from this view's own bounds in local canvas
			    // coordinates. FrameLayout params are required.
			    r.left = 0;
			    r.top = 0;
			    r.right = getWidth();
			    r.bottom = getHeight();
			    // This branch builds a fresh 6 px white stroke on each draw and does not use
			    // borderPaint or circlePaint.
			    Paint paint = new Paint();
		        paint.setStrokeWidth(6);
		        paint.setColor(Color.WHITE);
		        paint.setStyle(Style.STROKE);
				canvas.drawRect(r, paint);
		   }
	}


}
