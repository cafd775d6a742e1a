package com.alterel.base.crash;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Dex details of the installed APK for crash reports: the dex format version of classes.dex, the
 * number of dex files and their total size, kept in the fields for the dexnum line.
 */
final class StackTraceFormatter {
    static String dexVersion = "";
    static int dexCount;
    static long dexSize;

    private StackTraceFormatter() {
    }

    /**
     * Returns the dex details and the APK's path, size and time, or the error that stopped the read.
     */
    static String getDexInfo(Context context) {
        File apk = new File(context.getApplicationInfo().sourceDir);
        String version = "";
        int count = 0;
        long size = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().matches("classes\\d*\\.dex")) {
                    count++;
                    size += entry.getSize();
                    if (entry.getName().equals("classes.dex")) {
                        version = readDexVersion(zip, entry);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            return "dexinfo=" + e;
        }
        dexVersion = version;
        dexCount = count;
        dexSize = size;
        return "dexinfo=" + version + "/" + count + "/" + size
                + "\napk=" + apk + "/" + apk.length() + "/" + apk.lastModified();
    }

    /**
     * The header starts "dex\n" and the three-digit version, e.g. "035".
     */
    private static String readDexVersion(ZipFile zip, ZipEntry entry) throws IOException {
        byte[] magic = new byte[8];
        try (InputStream in = zip.getInputStream(entry)) {
            new DataInputStream(in).readFully(magic);
        }
        return new String(magic, 4, 3, "US-ASCII");
    }
}
