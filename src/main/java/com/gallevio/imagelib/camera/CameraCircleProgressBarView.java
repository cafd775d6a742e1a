/*
 * Wraps a ring progress bar with an icon-font label on top, and animates the ring from a
 * TimedProgress controller while drawing. Each dispatchDraw steps the controller, copies its
 * progress into the ring, and invalidates again until the controller reports paused, so one
 * invalidate runs the whole animation. The other public methods forward text, colour and width
 * settings to the two inflated children, and all but setDrawCircle skip a child that was not
 * found.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gallevio.baselib.view.CommonCircleProgressBarView;
import com.gallevio.baselib.view.IconFontTextView;
import com.gallevio.imagelib.R;

public class CameraCircleProgressBarView extends FrameLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CameraCircleProgressBarView";
	private IconFontTextView iconView;
	private CommonCircleProgressBarView progressBar;
	private FrameLayout container;
	
	private TimedProgress controller;

	public CameraCircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraCircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because a non-null root is given, inflate attaches the layout to this view and returns
		// that root, so container is this frame itself and both children are looked up inside it.
		container = (FrameLayout) inflater.inflate(R.layout.gallevio_imagelib_camera_circle_progress_bar_view, this);
		progressBar = (CommonCircleProgressBarView) container.findViewById(R.id.circle_progress_bar);
		// Starts full so the ring looks complete before any controller is attached.
		progressBar.setProgress(100.0f);
		iconView = (IconFontTextView) container.findViewById(R.id.circle_progress_bar_icon);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Each draw steps the controller once and asks for the next draw while it runs. With no
		// controller, or one already finished, the ring stays at 100.
		if (controller != null && !controller.isPaused()){
			controller.update();
			progressBar.setProgress(controller.getProgress());
			// Paused is checked again after update so the final step is still drawn once, and then
			// the redraw loop stops.
			if (!controller.isPaused()){
				invalidate();
			}
		}else{
			progressBar.setProgress(100.0f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Only stores the controller; nothing is redrawn here, so the animation begins with the next
	 * draw that something else triggers.
	 */
	public void setController(TimedProgress controller) {
		this.controller = controller;
	}
	
	public void setText(int resId){
		if (iconView != null){
			iconView.setText(resId);
		}
	}
	
	@Override
	public void setBackgroundResource(int resid){
		if (iconView != null){
			iconView.setBackgroundResource(resid);
		}
	}
	
	public void setTextColor(int color){
		if (iconView != null){
			iconView.setTextColor(color);
		}
	}
	
	public final void setProgressColors(int progressStartColor, int progressEndColor){
		if (progressBar != null){
			progressBar.setProgressColors(progressStartColor, progressEndColor);
		}
	}
	
	public final void resetProgressColors(){
		if (progressBar != null){
			progressBar.setProgressColor(-1, 255);
		}
	}
	
	public final void setBackgroundColors(int backStartColor, int backEndColor){
		if (progressBar != null){
			progressBar.setBackgroundColors(backStartColor, backEndColor);
		}
	}
	
	public void setProgressBarWidth(float progressBarWidth) {
		if (progressBar != null){
			progressBar.setProgressBarWidth(progressBarWidth);
		}
	}
	
	public void setBackgroundProgressBarWidth(float backgroundProgressBarWidth) {
		if (progressBar != null){
			progressBar.setBackgroundProgressBarWidth(backgroundProgressBarWidth);
		}
	}
	
	public void setIconTextSize(float textSize) {
	    if(iconView != null) {
	        // The size is read as density-independent pixels; layout is requested because larger
	        // text can change the measured size of the label.
	        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	        invalidate();
	        requestLayout();
	    }
	}
	
	public void setDrawCircle(int circleMode) {
	    progressBar.setDrawCircle(circleMode);
        invalidate();
        requestLayout();
	}
}
