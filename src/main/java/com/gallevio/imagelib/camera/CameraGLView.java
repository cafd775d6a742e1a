/*
 * Shows the live camera preview on a SurfaceView whose rendering runs on a CameraRenderThread. The
 * constructor starts that thread, blocks until it is ready, takes its handler and registers a
 * GLVideoSizeListener with the shared CameraManager. Surface callbacks, filter, face and encoder
 * settings are then sent to the thread as numbered messages, so they take effect on the render
 * thread in arrival order. Detaching sends message 1 and drops the thread, handler and controller;
 * reattaching builds new ones and reapplies any stored preview handler, capture listener and face
 * listener. Taps become focus squares in the camera's -1000..1000 area, with a reset scheduled 5
 * seconds after focusing ends.
 */
package com.gallevio.imagelib.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;

/**
 * Custom {@link SurfaceView} to draw real time camera preview
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CameraGLView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Null while the view is detached; most methods check it before use.
	 */
	private CameraRenderThread renderer;
	
	RenderHandler renderHandler;
	
    private Matrix matrix;
	
	/**
	 * Preview size after setVideoSize(int, int, int, int) has swapped it to match the render
	 * rotation.
	 */
	int videoWidth, videoHeight;
	
	private int videoSaveWidth, videoSavedHeight;
	
	/**
	 * -1 means no focus point; the layout version of setVideoSize only recentres the view on
	 * (focusX, focusY) when focusX is 0 or more.
	 */
	private int focusX = -1, focusY;
	
    private boolean previewPaused = false;
    
    /**
     * When true, surfaceCreated makes the view visible again; hide clears it so a recreated
     * surface keeps the view hidden.
     */
    private boolean readyPending;
    
    private boolean hidden;
    
    private boolean surfaceReady;
    
    boolean focusEnabled = false;
    
    /**
     * One-shot flag: when set, the next surfaceChanged is skipped and the flag is cleared.
     */
    boolean ignoreSurfaceChange = false;
    
	Handler previewHandler;
	
	CameraManager cameraController;
	
	public Context context;
	
	public int stickerId;
	
	private InteractionCallback interactionCallback = null;

	/**
	 * Posted on previewHandler 5 seconds after focusing ends and removed when focusing starts, so
	 * the focus resets only after the user stops tapping.
	 */
	Runnable resetFocusTask = new Runnable() {
        @Override
        public final void run() {
            if(cameraController != null) {
                cameraController.resetFocus();
            }
        }
    };
	
	public CameraGLView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	public CameraGLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// In the layout editor the constructor stops here, so no render thread is started and the
		// fields stay null.
		if(isInEditMode()) {
			return;
		}
		
		this.context = context;
		
		getHolder().addCallback(this);
		
		renderer = new CameraRenderThread(this);
		
		renderer.start();
		// Blocks the calling thread until the render thread reports ready, before its handler is
		// read.
		renderer.waitUntilReady();
		renderHandler = renderer.getRenderHandler();
		
		matrix = new Matrix();
		
		cameraController = CameraManager.getInstance();
		cameraController.setPreviewEnabled(true);
		
		// Must exist before setCameraPreviewHandler or setReadyCallback is called, since both use
		// it without a null check.
		eventHandler = new GLVideoSizeListener(this, renderer, cameraController, resetFocusTask);
        cameraController.setVideoSizeListener(eventHandler);
	} 
	
    public final void setFaceDetectListener(FaceDetectListener faceCallback) {
        this.faceDetectListener = faceCallback;
        if(renderer != null) {
            renderer.setFaceDetectListener(faceDetectListener);
        }
    }
	
	FaceDetectListener faceDetectListener;
	
	public final void setCameraPreviewHandler(Handler eventHandler) {
		this.previewHandler = eventHandler;
		this.eventHandler.setHandler(previewHandler);
		if(renderHandler != null) {
			// Message 13 hands the preview handler to the render thread as well.
			renderHandler.sendMessage(renderHandler.obtainMessage(13, previewHandler));
		}
	}
    
    public final InteractionCallback getInteractionCallback() {
        return interactionCallback;
    }
    
    public final void setInteractionCallback(InteractionCallback callback) {
        this.interactionCallback = callback;
    }
    
    /**
     * Closes the camera and pauses rendering; the view stays GONE even if a surface is created
     * later, because readyPending is cleared.
     */
    public final void hide() {
        readyPending = false;
        hidden = true;
        setVisibility(View.GONE);
        if(cameraController != null) {
            cameraController.close();
        }
        
        if(renderer != null) {
        	CameraRenderThread.stopPreviewing(renderer, false, false);
        	CameraRenderThread.onViewPause(renderer);
        }
    }
	
    @Override
    protected final void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	// A view that was detached before gets a new render thread and size listener.
    	if(renderer == null && !isInEditMode()) {
    		// The new thread, handler and listener hold none of the old settings, so each stored
    		// callback is applied again below.
    		renderer = new CameraRenderThread(this);
    		renderer.start();
    		renderer.waitUntilReady();
    		renderHandler = renderer.getRenderHandler();
    		cameraController = CameraManager.getInstance();
    		eventHandler = new GLVideoSizeListener(this, renderer, cameraController, resetFocusTask);
    		if(previewHandler != null) {
    			eventHandler.setHandler(previewHandler);
    			renderHandler.sendMessage(renderHandler.obtainMessage(13, previewHandler));
    		}
    		if(readyCallback != null) {
    			eventHandler.setCaptureListener(readyCallback);
    		}
    		if(faceDetectListener != null) {
    			renderer.setFaceDetectListener(faceDetectListener);
    		}
    		cameraController.setVideoSizeListener(eventHandler);
    	}
    }
	
    @Override
    protected final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	
        // The old thread is told to act on message 1 while its handler is still held; the listener
        // is then removed so CameraManager stops calling into this detached view.
        renderHandler.sendEmptyMessage(1);
    	renderer = null;
    	renderHandler = null;
        if(cameraController != null) {
            cameraController.setVideoSizeListener(null);
        }
        cameraController = null;
    }
	
	public final void setStickerId(int selectedStickerId) {
		this.stickerId = selectedStickerId;
	}
	
	public CaptureResultListener readyCallback;
	
	private GLVideoSizeListener eventHandler;
	
	public final void setReadyCallback(CaptureResultListener callback) {
		readyCallback = callback;
		eventHandler.setCaptureListener(readyCallback);
	}
	
	/**
	 * Fits the preview into the layout keeping its aspect ratio, using the smaller scale factor.
	 * In portrait the preview width maps to the view height: preview 1280x720 in a 1080x1920
	 * layout gives min(1920/1280, 1080/720) = 1.5, so the view becomes 1080 wide and 1920 tall.
	 * Returns true only when that differs from the current size. The layout params must be
	 * RelativeLayout params.
	 */
	public final boolean setVideoSize(int previewWidth, int previewHeight, boolean isPortrait, int layoutWidth, int layoutHeight) {
		boolean isLayoutChanged = false;
		
		float resizeFactor;
		if (isPortrait) {
			resizeFactor = Math.min((float)layoutHeight / (float)previewWidth, (float)layoutWidth / (float)previewHeight);
		} else {
			resizeFactor = Math.min((float)layoutHeight / (float)previewHeight, (float)layoutWidth / (float)previewWidth);
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		
		int newViewHeight, newViewWidth;
		if (isPortrait) {
			newViewHeight = (int) (previewWidth * resizeFactor);
			newViewWidth = (int) (previewHeight * resizeFactor);
		} else {
			newViewHeight = (int) (previewHeight * resizeFactor);
			newViewWidth = (int) (previewWidth * resizeFactor);
		}
		
		final int oldHeight, oldWidth;
		oldWidth = getWidth();
		oldHeight = getHeight();
		if (newViewWidth != oldWidth || newViewHeight != oldHeight) {
			isLayoutChanged = true;
			layoutParams.height = newViewHeight;
			layoutParams.width = newViewWidth;
			
			if (focusX >= 0) {
				layoutParams.topMargin = focusY - (newViewHeight / 2);
				layoutParams.leftMargin = focusX - (newViewWidth / 2);
			}
			setLayoutParams(layoutParams);
		}
		
		return isLayoutChanged;
	}
	
	public final void setVideoSize(int previewWidth, int previewHeight, int surfaceWidth, int surfaceHeight) {
		// Keeps the sizes as given for rotation NORMAL or 180 and swaps width and height for the
		// other rotations, or when there is no renderer.
		if (renderer != null && (renderer.rotation == Rotation.NORMAL || renderer.rotation == Rotation.ROTATION_180)) {
			videoWidth = previewWidth;
			videoHeight = previewHeight;
			videoSaveWidth = surfaceWidth;
			videoSavedHeight = surfaceHeight;
		} else {
			videoWidth = previewHeight;
			videoHeight = previewWidth;
			videoSaveWidth = surfaceHeight;
			videoSavedHeight = surfaceWidth;
		}
	}
	
	private boolean supportsFocusArea() {
		return cameraController != null && cameraController.isFocusSupported();
	}
	
	/**
	 * Returns 1 when no camera controller is held.
	 */
	public final int getMaxZoom() {
	    if(cameraController != null) {
	        return cameraController.getMaxZoom();
	    }
	    return 1;
	}
	
	public final int getCurrentZoom() {
        if(cameraController != null) {
            return cameraController.getCurrentZoom();
        }
        return 1;
	}
	
	public final void setFilter(IFilterInfo filter, int effectPosition) {
	    if(renderHandler != null) {
	        // Drops any filter change still queued so only the newest one is applied; arg1 carries
	        // the effect position and arg2 is fixed at 2.
	        if(renderHandler.hasMessages(6)) {
	            renderHandler.removeMessages(6);
	        }
	        renderHandler.sendMessage(renderHandler.obtainMessage(6, effectPosition, 2, filter));
	    }
	}
	
	public final void setFilterIntensity(int intensity) {
	    if(renderHandler != null) {
	        renderHandler.sendMessage(renderHandler.obtainMessage(12, Integer.valueOf(intensity)));
	    }
	}
	
	public final void setFilterEnabled(boolean enabled, int index){
		if(renderHandler != null) {
	        // The render thread turns the layer on for a count above 0, so off is sent as 0.
	        renderHandler.sendMessage(renderHandler.obtainMessage(20, Integer.valueOf(enabled ? index : 0)));
	    }
	}
	
	public final void setDraw2dSticker(boolean isDraw2dSticker){
	    if(renderHandler != null) {
	        renderHandler.sendMessage(renderHandler.obtainMessage(21
	                , Boolean.valueOf(isDraw2dSticker)));
	    }
	}
	
	public final void setAlphaProgress(int alphaProgress){
	    if(renderHandler != null) {
	        renderHandler.sendMessage(renderHandler.obtainMessage(9
	                , Integer.valueOf(alphaProgress)));
	    }
	}
	
	public final void setDarkCorner(boolean darkCornerEnabled){
        if(renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(10
                    , Boolean.valueOf(darkCornerEnabled)));
        }
    }
	
	public final void setFaceShaping(int shapingId){
	    if(renderHandler != null) {
	        renderHandler.sendMessage(renderHandler.obtainMessage(15
                    , Integer.valueOf(shapingId)));
	    }
	}
	
	public final void setBigEyeScale(float scale) {
		if(renderHandler != null) {
			renderHandler.sendBigEyeScale(scale);
		}
	}
	
	public final void setThinFaceScale(float scale) {
		if(renderHandler != null) {
			renderHandler.sendThinFaceScale(scale);
		}
	}
	
	public final void setFaceLiquifyEffect(List<FaceLiquify> faceConfigs) {
		if(renderHandler != null) {
			renderHandler.sendFaceLiquifyList(faceConfigs);
		}
	}
	
	/**
	 * Resets zoom and then asks the render thread for a frame, with message 11 plus the current
	 * nanosecond time.
	 */
	public final void scheduleFrameUpdate() {
	    if(renderHandler == null) {
	        return;
	    }
	    if(cameraController != null) {
	        cameraController.resetZoom();
	    }
	    renderHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
            	// The handler may have been cleared by a detach during the delay.
            	if(renderHandler != null) {
            		renderHandler.sendMessage(renderHandler.obtainMessage(11));
            		renderHandler.sendFrameTime(System.nanoTime());
            	}
            }
        }, (cameraController != null && cameraController.isResetting()) ? 1000 : 0);
	}
	
	public final int getVideoWidth() {
		return videoWidth;
	}

	public final int getVideoHeight() {
		return videoHeight;
	}
	
	public final int getVideoSaveWidth() {
        return videoSaveWidth;
    }
	
	public final int getVideoSavedHeight() {
        return videoSavedHeight;
    }
	
	public final int getSurfaceWidth() {
		return renderer.getSurfaceWidth();
	}

	public final int getSurfaceHeight() {
		return renderer.getSurfaceHeight();
	}
	
	public final SurfaceTexture getSurfaceTexture() {
		return (renderer != null) ? renderer.cameraTexture : null;
	}
	
	public final Camera.PreviewCallback getPreviewCallback() {
		// The render thread itself acts as the camera preview callback.
		return renderer;
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
	    if(isInEditMode()) {
            return;
        }
		surfaceReady = true;
		// Message 2 gives the new surface holder to the render thread.
		renderHandler.sendMessage(renderHandler.obtainMessage(2, holder));
		if(readyPending) {
			// Visibility is posted so it changes after this callback returns, on the view's
			// thread.
			post(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)  {
	    if(!ignoreSurfaceChange) {
	        holder.getSurface();
    		// Message 3 carries the new surface width and height as arg1 and arg2.
    		renderHandler.sendMessage(renderHandler.obtainMessage(3, width, height));
    	} else {
    	    ignoreSurfaceChange = false;
    	}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Message 4 tells the render thread the surface is gone, after surfaceReady has been
		// cleared.
		surfaceReady = false;
		holder.getSurface();
		renderHandler.sendMessage(renderHandler.obtainMessage(4));
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public final void setVideoEncoder(final VideoEncoder encoder) {
	    if(renderHandler != null) {
	        renderHandler.sendMessage(renderHandler.obtainMessage(7, encoder));
	    }
	}
	
	public final void focusAt(float x, float y) {
		Rect focusRect, whiteRect;
		
		focusRect = toFocusRect(x, y);
		// The metering rect is built the same way as the focus rect, so both cover the same
		// square.
		whiteRect = toFocusRect(x, y);
		
		// previewHandler must have been set through setCameraPreviewHandler before these callbacks
		// run.
		cameraController.focus(focusRect, whiteRect, new FocusCallback(){

			@Override
			public void onFocusStart() {
				//Stop the countdown to reset focus when user is interacting with the camera
				previewHandler.removeCallbacks(resetFocusTask);
			}

			@Override
			public void onFocusEnd() {
				//Reset the focus after 5s if user doesn't interact with the camera
				previewHandler.postDelayed(resetFocusTask, 5000);
			}
		});
	}
	 
	 /**
	  * Maps a tap in view pixels to a 100-unit square in the camera's -1000..1000 area, with the
	  * view's y axis giving left and the negated x axis giving top. On a 1080x1920 view, a tap at
	  * (540, 480) gives -500 and -0, which clamp to left -550 and top -50, so Rect(-550, -50,
	  * -450, 50). For the front camera left is negated first: 500 becomes 450.
	  */
	 private Rect toFocusRect(float x, float y) {
		final int bound = 100;
	    
        int left = clampFocus(Float.valueOf(y / getHeight() * 2000f - 1000f).intValue(), bound);
        int top =  clampFocus(Float.valueOf(0f - (x / getWidth() * 2000f - 1000f)).intValue(), bound);
        if(cameraController != null && cameraController.isFrontFacing()) { // the front camera's picture is mirrored
            left = clampFocus(Float.valueOf(0f - (y / getHeight() * 2000f - 1000f)).intValue(), bound);
                
        }
        return new Rect(left, top, left + bound, top + bound);
	 }
	 
	 /**
	  * Shifts the value by half the bound so the square is centred on it. A square that would pass
	  * 1000 ends at 1000 (starts at 900); one that would pass -1000 starts at -950.
	  */
	 private static int clampFocus(final int focus, final int bound) {
	     return ((Math.abs(focus) + bound/2) > 1000) ?
	                 (focus > 0 ? 1000 - bound : -1000 + bound/2) : (focus - bound/2);	        
	 }
	
	public final boolean isCameraOpened() {
		// Reports the music player's decoding state and returns false when there is no renderer or
		// no player.
		if (renderer != null && renderer.getMusicPlayer() != null){
			return renderer.getMusicPlayer().isDecoding();
		}
		return false;
	}
	
	/**
	 * Get current filter information
	 * @return IFilterInfo, return null when filter manager is null
	 */
	public final IFilterInfo getCurrentFilterInfo(){
	    // Also returns null while detached, since renderer is null then.
	    if(renderer != null && renderer.filterManager != null) {
	        return renderer.filterManager.getFilterInfo();
	    }
	    return null;
	}
	
}
