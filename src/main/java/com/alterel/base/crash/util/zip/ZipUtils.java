/*
 * Packs a set of files into one ZIP archive at the target path. Returns true on success and false
 * on any I/O error.
 */
package com.alterel.base.crash.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static boolean zipFiles(File[] fileArr, File file) {
        try {
            byte[] bArr = new byte[1024];
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
            try {
                for (int i = 0; i < fileArr.length; i++) {
                    // Missing files are skipped. An empty array gives a valid empty archive and
                    // returns true.
                    if (fileArr[i].exists()) {
                        FileInputStream fileInputStream = new FileInputStream(fileArr[i]);
                        try {
                            // Entries use only the file name, so two inputs with the same name in
                            // different folders make putNextEntry throw. The method then returns
                            // false and leaves a partial archive behind.
                            zipOutputStream.putNextEntry(new ZipEntry(fileArr[i].getName()));
                            while (true) {
                                int read = fileInputStream.read(bArr, 0, 1024);
                                if (read <= 0) {
                                    break;
                                }
                                zipOutputStream.write(bArr, 0, read);
                            }
                        } finally {
                            // Each input stream is closed even if writing fails, and the outer
                            // finally closes the archive stream.
                            fileInputStream.close();
                        }
                    }
                }
                zipOutputStream.flush();
            } finally {
                zipOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
