/*
 * Plain GLSurfaceView subclass whose constructor only forwards its arguments, with cameraId left
 * at -1.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CameraGLSurfaceView extends GLSurfaceView {
	
	private int cameraId = -1;

	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
