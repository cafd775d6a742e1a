package com.mopub.nativeads;

/**
 * Stand-in for MoPub's native load errors.
 */
public enum NativeErrorCode {
    NETWORK_INVALID_REQUEST,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
