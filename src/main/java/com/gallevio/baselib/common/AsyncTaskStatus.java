/*
 * Mirrors AsyncTask.Status constant by constant name.
 */
package com.gallevio.baselib.common;

public enum AsyncTaskStatus {
    PENDING, RUNNING, FINISHED
}
