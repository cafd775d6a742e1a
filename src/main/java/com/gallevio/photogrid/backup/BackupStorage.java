/*
 * Reads and writes JSON backups as files under a fixed folder on external storage. Top-level
 * backups live in files named "type" plus a source index; writeBackupFile and readBackupFile use a
 * subfolder named after the index instead. Writes turn the string into bytes with the platform
 * default charset, and reads decode with the same default through InputStreamReader. Failures are
 * printed rather than thrown: a failed write removes the file and a failed read returns null.
 */
package com.gallevio.photogrid.backup;

import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public final class BackupStorage {
    private static final String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/gallevio/.Workspace" + "/backuUp";

    /**
     * Index 2 gives "type2", the only file hasBackup and clearBackup look at.
     */
    private static String fileName(int sourceIndex) {
        return "type" + sourceIndex;
    }

    public static boolean hasBackup() {
        return new File(backupDir, fileName(2)).exists();
    }

    public static void clearBackup() {
        File file = new File(backupDir, fileName(2));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A missing or JSON null element gives null here and 0f below; other values go straight to
     * Gson's conversion, which can throw for non-primitive elements.
     */
    public static String extractString(JsonElement element) {
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    public static float extractFloat(JsonElement element) {
        return element != null && !element.isJsonNull() ? element.getAsFloat() : 0f;
    }

    public static void writeBackup(int sourceIndex, String data) {
        if (data == null) return;
        File dir = new File(backupDir);
        // Creates the whole folder chain on first write; an existing file of the same name is
        // overwritten, not appended to.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName(sourceIndex));

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a later read does not parse truncated JSON.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static JsonElement readBackup(final int sourceIndex, final JsonParser parser) {
        final File file = new File(backupDir, fileName(sourceIndex));
        InputStream in = null;
        Reader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new InputStreamReader(in);
            // Any exception, including a missing file or malformed JSON, ends in the catch and
            // gives null, so callers must handle null.
            return parser.parse(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeBackupFile(int sourceIndex, String fileName, String data) {
        if (data == null) return;
        File dir = new File(backupDir, String.valueOf(sourceIndex));
        // File.delete only removes an empty folder, so existing files in it stay; mkdirs then
        // makes sure the folder exists.
        dir.delete();
        dir.mkdirs();
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static JsonElement readBackupFile(int sourceIndex, String fileName, JsonParser parser) {
        // Builds the same path writeBackupFile uses: backupDir, then the index as a folder, then
        // fileName.
        File file = new File(backupDir + File.separator + String.valueOf(sourceIndex), fileName);
        InputStream in = null;
        Reader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new InputStreamReader(in);
            // As in readBackup, a missing or unreadable file gives null instead of an exception.
            return parser.parse(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
