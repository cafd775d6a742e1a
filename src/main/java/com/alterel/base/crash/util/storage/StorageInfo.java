/*
 * Plain holder for a volume's total and available size in bytes, filled in by StorageUtils.
 */
package com.alterel.base.crash.util.storage;

public class StorageInfo {
    public long totalBytes = 0;
    public long availableBytes = 0;
}
