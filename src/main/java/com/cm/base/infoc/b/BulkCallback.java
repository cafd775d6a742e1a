package com.cm.base.infoc.b;

/**
 * Told when a pass over a cache directory has ended, whatever its outcome.
 */
public interface BulkCallback {
    void onComplete();
}
