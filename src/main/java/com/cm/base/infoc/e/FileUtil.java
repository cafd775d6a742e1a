package com.cm.base.infoc.e;

import com.cm.base.infoc.Infoc;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the stats cache. A cached record's name ends in "_<failed sends>", e.g.
 * "1700000000000_3_0".
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * True for a file older than expireSeconds or one whose sends have failed maxCount times.
     */
    public static boolean isExpired(File file, int expireSeconds, int maxCount) {
        return System.currentTimeMillis() - file.lastModified() > expireSeconds * 1000L
                || failures(file) >= maxCount;
    }

    public static byte[] readBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            new DataInputStream(in).readFully(bytes);
        }
        return bytes;
    }

    /**
     * Counts one failed send of a cached file; the file is deleted at Infoc.getMaxCount() failures
     * and kept for the next pass before that.
     */
    public static void delete(File file) {
        int failures = failures(file) + 1;
        String name = file.getName();
        int cut = name.lastIndexOf('_');
        File next = new File(file.getParentFile(), (cut < 0 ? name : name.substring(0, cut)) + "_" + failures);
        if (failures >= Infoc.getMaxCount() || !file.renameTo(next)) {
            file.delete();
        }
    }

    private static int failures(File file) {
        String name = file.getName();
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
