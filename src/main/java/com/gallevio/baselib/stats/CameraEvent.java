/*
 * Builds and reports camera-screen analytics events. A caller can store the session's context
 * values in a Bundle with buildBundle and report later with reportFromBundle. reportFromBundle
 * reads each key back using the same defaults that buildBundle skips, then goes through
 * reportCamera and reportCameraDetail, which fill the extra parameters with zeros.
 * reportCameraDetail creates a CameraEvent whose fields are set once and sends it through
 * InfocEvent.report. toString supplies the query-style payload.
 */
package com.gallevio.baselib.stats;

import android.os.Bundle;

import com.gallevio.baselib.http.NetworkUtils;

/**
 * Every field is final and set only by the private constructor, so each event is built whole
 * inside reportCameraDetail and sent straight away.
 */
public class CameraEvent extends InfocEvent {
    private CameraEvent(byte source, byte entry, byte act, byte camera, byte timer, byte touch, int filterId, byte direction, byte ratio) {
        this.source = source;
        this.entry = entry;
        this.act = act;
        this.camera = camera;
        this.timer = timer;
        this.touch = touch;
        this.filterId = filterId;
        this.direction = direction;
        this.ratio = ratio;
    }

    @Override
    public String getEventName() {
        return "gridlite_camera_android";
    }

    @Override
    public String toString() {
        // The payload order differs from the constructor order: ratio and direction come right
        // after act, and filter_id comes last.
        return "source=" + source + "&entry=" + entry + "&act=" + act + "&ratio=" + ratio + "&direction=" + direction + "&camera="
            + camera + "&touch=" + touch + "&timer=" + timer + "&filter_id=" + filterId;
    }

    /**
     * Each getter returns the same default for a null bundle as for a missing key, which matches
     * the values buildBundle leaves out.
     */
    public static byte getSource(Bundle bundle) {
        return bundle != null ? bundle.getByte("bundle_source", (byte) 0) : 0;
    }

    public static byte getEntry(Bundle bundle) {
        return bundle != null ? bundle.getByte("bundle_entry", (byte) 0) : 0;
    }

    /**
     * Defaults to 500 rather than 0 because buildBundle treats 500 as the unset value for this
     * key.
     */
    public static int getEyeFaceBarChange(Bundle bundle) {
        return bundle != null ? bundle.getInt("bundle_eye_face_bar_change", 500) : 500;
    }

    public static byte getEyeFaceBarYesNo(Bundle bundle) {
        return bundle != null ? bundle.getByte("bundle_eye_face_bar_y_n", (byte) 0) : 0;
    }

    public static byte getDirection(Bundle bundle) {
        return bundle != null ? bundle.getByte("bundle_direction", (byte) 0) : 0;
    }

    /**
     * For act CAMERA_BACK (1), CAMERA_FRONT (16) or CAMERA_FLASH_AUTO (23), returns 1 when the
     * network is connected and 2 when it is not; any other act returns 0.
     */
    private static int resolveCameraMode(byte act) {
        switch (act) {
            case CameraEvent.CAMERA_BACK:
            case CameraEvent.CAMERA_FRONT:
            case CameraEvent.CAMERA_FLASH_AUTO:
                if (NetworkUtils.isNetworkConnected()) {
                    return 1;
                }
                return 2;
            default:
                return 0;
        }

    }

    /**
     * Only values that differ from their defaults (0, or 500 for eyeFaceBarChange) are stored, so
     * a bundle built from all defaults is empty and readers still get the defaults. For example,
     * timer 3 stores bundle_timer=3, while touch 0 stores nothing. act is not stored, which is why
     * reportFromBundle takes it on each call.
     */
    public static Bundle buildBundle(byte source, byte entry, byte act, byte camera, byte timer, byte touch,
        int wowId, int filterId, int eyeFaceBarChange, byte eyeFaceBarYesNo, byte direction, byte ratio) {
        Bundle bundle = new Bundle();
        if (source != 0) {
            bundle.putByte("bundle_source", source);
        }
        if (entry != 0) {
            bundle.putByte("bundle_entry", entry);
        }
        if (camera != 0) {
            bundle.putByte("bundle_camera", camera);
        }
        if (timer != 0) {
            bundle.putByte("bundle_timer", timer);
        }
        if (touch != 0) {
            bundle.putByte("bundle_touch", touch);
        }
        if (wowId != 0) {
            bundle.putInt("bundle_wow_id", wowId);
        }
        if (filterId != 0) {
            bundle.putInt("bundle_filter_id", filterId);
        }
        if (eyeFaceBarChange != 500) {
            bundle.putInt("bundle_eye_face_bar_change", eyeFaceBarChange);
        }
        if (eyeFaceBarYesNo != 0) {
            bundle.putByte("bundle_eye_face_bar_y_n", eyeFaceBarYesNo);
        }
        if (direction != 0) {
            bundle.putByte("bundle_direction", direction);
        }
        if (ratio != 0) {
            bundle.putByte("bundle_ratio", ratio);
        }
        return bundle;
    }

    /**
     * A null bundle reports nothing. Otherwise every stored key is read back with its buildBundle
     * default, and subCamera and maxCameraNumber are sent as 0.
     */
    public static void reportFromBundle(byte act, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        reportCamera(getSource(bundle), getEntry(bundle), act, bundle != null ? bundle.getByte("bundle_camera", (byte) 0) : 0,
            bundle != null ? bundle.getByte("bundle_timer", (byte) 0) : 0,
            bundle != null ? bundle.getByte("bundle_touch", (byte) 0) : 0,
            bundle != null ? bundle.getInt("bundle_wow_id", 0) : 0,
            bundle != null ? bundle.getInt("bundle_filter_id", 0) : 0,
            getEyeFaceBarChange(bundle), getEyeFaceBarYesNo(bundle), getDirection(bundle),
            bundle != null ? bundle.getByte("bundle_ratio", (byte) 0) : 0, (byte) 0, 0);
    }

    /**
     * Passes camera2Filters, isoSetting and exposureSetting to the detailed reporter as 0.
     */
    public static void reportCamera(byte source, byte entry, byte act, byte camera,
        byte timer, byte touch,
        int wowId, int filterId, int eyeFaceBarChange,
        byte eyeFaceBarYesNo, byte direction, byte ratio,
        byte subCamera, int maxCameraNumber) {
        reportCameraDetail(source, entry, act, camera, timer, touch, wowId, filterId, eyeFaceBarChange,
            eyeFaceBarYesNo, direction, ratio, 0, (byte) 0, 0, subCamera, maxCameraNumber);
    }

    public static void reportCameraDetail(byte source, byte entry, byte act, byte camera,
        byte timer, byte touch,
        int wowId, int filterId, int eyeFaceBarChange,
        byte eyeFaceBarYesNo, byte direction, byte ratio,
        int camera2Filters, byte isoSetting, int exposureSetting,
        byte subCamera, int maxCameraNumber) {
        resolveCameraMode(act);
        new CameraEvent(source, entry, act, camera, timer, touch, filterId, direction, ratio).report();
    }

    private final byte source;
    private final byte entry;
    private final byte act;
    private final byte camera;
    private final byte timer;
    private final byte touch;
    private final int filterId;
    private final byte direction;
    private final byte ratio;

    /**
     * Act codes that resolveCameraMode treats as camera switches.
     */
    public final static byte CAMERA_BACK = 1;
    public final static byte CAMERA_FRONT = 16;
    public final static byte CAMERA_FLASH_AUTO = 23;
}
