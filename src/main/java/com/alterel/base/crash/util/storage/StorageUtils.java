/*
 * Measures the filesystem of the data partition or of a given directory through StatFs and
 * StatFsCompat, in bytes. Returns null when the directory is null or StatFs cannot read it.
 */
package com.alterel.base.crash.util.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static StorageInfo getDataStorageInfo() {
        return getStorageInfo(Environment.getDataDirectory());
    }

    /**
     * 获得可用空间信息
     */
    public static StorageInfo getStorageInfo(File directory) {
        if (directory == null) {
            return null;
        }
        StatFs stats;
        try {
            stats = new StatFs(directory.getPath());
        } catch (Exception e) {
            return null;
        }
        long avail = StatFsCompat.getAvailableBlocksCompat(stats);
        long total = StatFsCompat.getBlockCountCompat(stats);
        long size = StatFsCompat.getBlockSizeCompat(stats);
        StorageInfo si = new StorageInfo();
        // The block values are longs, so large products fit: 2,000,000 blocks of 4096 bytes give
        // 8,192,000,000 bytes.
        si.totalBytes = total * size;
        si.availableBytes = avail * size;
        // Available space is clamped so that it never exceeds the total.
        if (si.totalBytes < si.availableBytes) {
            si.availableBytes = si.totalBytes;
        }
        return si;
    }
}
