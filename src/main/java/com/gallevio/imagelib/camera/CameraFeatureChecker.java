package com.gallevio.imagelib.camera;

/**
 * Says whether this device runs face detection and face effects: models on the two blacklists
 * do not.
 */
public final class CameraFeatureChecker {
    private static final CameraFeatureChecker INSTANCE = new CameraFeatureChecker();

    private CameraFeatureChecker() {
    }

    public static CameraFeatureChecker getInstance() {
        return INSTANCE;
    }

    public static boolean isSupported() {
        return !ModelBlacklistA.isListed() && !ModelBlacklistB.isListed();
    }

    public static boolean isEnabled() {
        return isSupported();
    }
}
