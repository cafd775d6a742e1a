/*
 * Holds one lazily created proxy that forwards cloud config lookups to a delegate installed
 * through setDelegate. Until a delegate is set, or after it is set back to null, each lookup
 * returns the caller's default, so callers can query before any delegate exists.
 */
package com.gallevio.baselib.proxy;

import comroidapp.baselib.util.Singleton;

/**
 * Global cloud configuration proxy; forwards every call to the delegate set by the
 * application, or returns a fallback value when none is set.
 */
public final class CloudConfigProxy implements CloudConfigService {

    private static Singleton<CloudConfigProxy> instance = new Singleton<CloudConfigProxy>() {
        @Override
        protected final CloudConfigProxy create() {
            return new CloudConfigProxy();
        }
    };

    public static CloudConfigProxy getInstance() {
        return instance.get();
    }

    /**
     * Replaces any earlier delegate; passing null restores the fallback behaviour.
     */
    public void setDelegate(CloudConfigService delegate) {
        this.delegate = delegate;
    }

    /**
     * non-public constructor to avoid instantiation
     */
    private CloudConfigProxy() {
        // do nothing
    }

    private CloudConfigService delegate;

    @Override
    public String getCloudConfigStringValue(Integer id, String group, String key, String defValue) {
        if (delegate != null) {
            return delegate.getCloudConfigStringValue(id, group, key, defValue);
        }
        return defValue;
    }

    @Override
    public boolean getCloudConfigBooleanValue(Integer id, String group, String key, boolean defValue) {
        if (delegate != null) {
            return delegate.getCloudConfigBooleanValue(id, group, key, defValue);
        }
        return defValue;
    }

    @Override
    public String getRequestCountry(boolean preferRemote, String unknownRetValue) {
        if (delegate != null) {
            return delegate.getRequestCountry(preferRemote, unknownRetValue);
        }
        // With no delegate, unknownRetValue is returned as given.
        return unknownRetValue;
    }
}
