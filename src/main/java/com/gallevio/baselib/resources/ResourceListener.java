package com.gallevio.baselib.resources;

/**
 * @param <T> result type
 */
public interface ResourceListener<T> {

    /** called when resource loaded successfully */
    void onSuccess(T t);

    /** called when resource load failed */
    void onError(int type, Exception reason);

    /** called when resource load cancelled */
    void onCancelled();

}
