package com.gallevio.baselib.io;

import android.content.Context;

import com.gallevio.baselib.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * File helpers: the app's storage folders, text files and streams.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The app's storage root (external files, else internal files), or the named folder under it. */
    public static String getRootPath(String sub) {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return sub == null ? root.getAbsolutePath() : new File(root, sub).getAbsolutePath();
    }

    /** The named folder under the storage root, created when missing. */
    public static String getDirPath(String name) {
        File dir = new File(getRootPath(name));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Like getDirPath, with a trailing separator so file names can be appended. */
    public static String getStorageDir(String name) {
        return getDirPath(name) + File.separator;
    }

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** A file name made from any text (a URL or a path): its MD5 in hex. */
    public static String toFileName(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static boolean exists(String path, boolean isDir) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory() == isDir;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Bytes of a file, or of all files under a folder. */
    public static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static float toMegabytes(long bytes) {
        return bytes / (1024f * 1024f);
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(File file, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in, charset);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the text, creating the parent folders; false when it cannot be written. */
    public static boolean writeFile(String data, File file, String charset) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data.getBytes(charset));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
