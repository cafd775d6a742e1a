/*
 * Routes integer-coded messages to a weakly held CameraRenderThread, unpacking arguments from
 * arg1, arg2 and obj. Messages that arrive after the thread has been collected are dropped with a
 * warning. The no-argument Handler constructor binds the handler to the Looper of the thread that
 * creates it, so each call runs there in the order the messages were sent. The send helpers at the
 * end post the messages that cases 5, 16, 17 and 19 handle.
 */
package com.gallevio.imagelib.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import jp.co.cyberagent.android.gpuimage.gles.VideoEncoder;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import comroidapp.baselib.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.List;

final class RenderHandler extends Handler {
    private WeakReference<CameraRenderThread> renderRef;

    public RenderHandler(CameraRenderThread render) {
        renderRef = new WeakReference<>(render);
    }

    // Splits the timestamp into two ints for arg1 (low) and arg2 (high)
    public final void sendFrameTime(long timestamp) {
        // Timestamp 0x100000002 gives arg1 2 and arg2 1. The low half is cast to int and can come
        // out negative, so a receiver has to mask it with 0xffffffffL before rejoining.
        sendMessage(obtainMessage(5,
                (int) (timestamp & 0xffffffffL),
                (int) ((timestamp & 0xffffffff00000000L) >> 32)));
    }

    @Override
    public final void handleMessage(Message msg) {
        CameraRenderThread renderThread = renderRef.get();
        if (renderThread == null) {
            Log.w("RenderHandler", "WeakReference of RenderThread lost.");
            return;
        }

        if (msg == null) {
            Log.w("RenderHandler", "Message is null.");
            return;
        }

        boolean enable;
        switch (msg.what) {
            case 1:
                // Release is delegated to a static method on the render thread class.
                CameraRenderThread.releaseRenderer(renderThread);
                return;
            case 2:
                renderThread.onSurfaceCreated((SurfaceHolder) msg.obj);
                return;
            case 3:
                // A failing surface change is logged and the preview handler notified, rather than
                // letting the exception leave handleMessage.
                try {
                    renderThread.onSurfaceChanged(msg.arg1, msg.arg2);
                } catch (Exception e) {
                    DebugLog.error("camera surface changed failed", e);
                    renderThread.notifyPreviewHandler();
                }
                return;
            case 4:
                renderThread.onSurfaceDestroyed();
                return;
            case 5:
                renderThread.drawFrame();
                return;
            case 6:
                IFilterInfo filter = (IFilterInfo) msg.obj;
                // Only arg2 == 1 enables; any other value disables.
                enable = (msg.arg2 == 1);
                renderThread.setFilter(filter, msg.arg1, enable);
                return;
            case 7:
                renderThread.setVideoEncoder((VideoEncoder) msg.obj);
                return;
            case 8:
                renderThread.setTouchOffset(msg.arg1, msg.arg2);
                return;
            case 9:
                // Cases 9, 12, 15, 20 and 21 unbox obj, so a null or differently typed payload
                // throws here.
                CameraRenderThread.setFilterIntensity(renderThread, (Integer) msg.obj);
                return;
            case 10:
                Boolean tracking = (Boolean) msg.obj;
                CameraRenderThread.setDarkCorner(renderThread, tracking);
                return;
            case 11:
                renderThread.requestCapture();
                return;
            case 12:
                CameraRenderThread.selectFaceSticker(renderThread, (Integer) msg.obj);
                return;
            case 13:
                // Replaces the render thread's own handler with the one carried in obj.
                renderThread.handler = (Handler) msg.obj;
                return;
            case 14:
                // The device turned: the thin-face scale depends on its orientation.
                if (renderThread.filterManager != null) {
                    renderThread.setThinFaceScale(renderThread.filterManager.getThinFaceScale());
                }
                return;
            case 15:
                CameraRenderThread.setFaceShapingLevel(renderThread, (Integer) msg.obj);
                return;
            case 16:
                renderThread.setBigEyeScale(((Float) msg.obj).floatValue());
                return;
            case 17:
                renderThread.setThinFaceScale(((Float) msg.obj).floatValue());
                return;
            case 18:
                renderThread.applyFilterCommand((Bundle) msg.obj);
                return;
            case 19:
                renderThread.setFaceLiquifyList((List) msg.obj);
                return;
            case 20: {
                int faceLevel = (Integer) msg.obj;
                // Marked changed on every message, even when the level is unchanged. Levels above
                // 0 enable the face level, and 0 or negative ones disable it.
                renderThread.faceLevelChanged = true;
                if (faceLevel > 0) {
                    renderThread.faceLevelEnabled = true;
                } else {
                    renderThread.faceLevelEnabled = false;
                }
                renderThread.faceLevel = faceLevel;
                return;
            }
            case 21:
                renderThread.faceLayerEnabled = (Boolean) msg.obj;
                break;
            default:
                break;
        }
    }

    /**
     * Handled by case 16, which unboxes the Float.
     */
    void sendBigEyeScale(float scale) {
        sendMessage(obtainMessage(16, Float.valueOf(scale)));
    }

    /**
     * Handled by case 17.
     */
    void sendThinFaceScale(float scale) {
        sendMessage(obtainMessage(17, Float.valueOf(scale)));
    }

    /**
     * Handled by case 19.
     */
    void sendFaceLiquifyList(List list) {
        sendMessage(obtainMessage(19, list));
    }
}
