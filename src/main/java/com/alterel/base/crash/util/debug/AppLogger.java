/*
 * Appends tagged log lines to rotating files in a "logs" folder under the dependency's file save
 * path. log() builds the line and gets the single AppLogger. writeLog() checks that external
 * storage is mounted, then calls initLogger(), which builds a java.util.logging Logger with a
 * FileHandler that uses LogFormatter. The first getInstance call sets the static logDir, so
 * MyCrashHandler must already have a BaseDependence. Any error while writing is swallowed.
 */
package com.alterel.base.crash.util.debug;

import android.os.Environment;

import com.alterel.base.crash.BaseDependence;
import com.alterel.base.crash.MyCrashHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    public static File logDir = null;

    private static AppLogger instance = null;

    /**
     * The method is already synchronized, so the inner check only repeats the outer one. Later
     * calls ignore their argument and return the first instance.
     */
    public static synchronized AppLogger getInstance(BaseDependence baseDependence) {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    instance = new AppLogger(baseDependence);
                }
            }
        }
        return instance;
    }

    boolean initFailed = false;
    FileHandler fileHandler = null;
    Logger logger = null;

    //文件夹log
    public AppLogger(BaseDependence baseDependence) {
        logDir = new File(baseDependence.getFileSavePath(), "logs");
    }

    /**
     * Example: tag "net" and log "timeout" become "[net]/ timeout" before writing.
     */
    public static void log(String tag, String log) {
        String log2 = String.format("[%s]/ %s", tag, log);
        AppLogger appLogger = getInstance(MyCrashHandler.getBaseDependence());
        appLogger.writeLog(log2, false);
    }

    private void writeLog(String log, boolean toDefault) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                initLogger();
                if (logger != null) {
                    // When toDefault is true, the record goes only to this logger's own handlers
                    // and not to its parents. log() always passes false.
                    if (toDefault) {
                        logger.setUseParentHandlers(false);
                    }
                    logger.info(log);
                    if (toDefault) {
                        logger.setUseParentHandlers(true);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns at once when a logger already exists or initFailed is set. Any failure resets both
     * fields to null and throws IllegalStateException, which writeLog swallows.
     */
    private synchronized void initLogger() {
        if (logger != null || initFailed) {
            return;
        }
        try {
            if (!logDir.exists()) {
                if (logDir.mkdirs()) {
                    System.err.println("CM LOG");
                }
            }

            LogFormatter fmt = new LogFormatter();
            MyCrashHandler.getBaseDependence().getLogFileName();
            String tagName = MyCrashHandler.getBaseDependence().getLogTagName();
            if (tagName == null || tagName.length() == 0) {
                tagName = "cm.log.default";
            }
            // %g is the generation number, so rotation keeps at most three files, 0.xlog to
            // 2.xlog, of about 500 KB each. The final true appends to files that already exist.
            fileHandler = new FileHandler(logDir.getAbsolutePath() + "/%g.xlog", 500 * 1024, 3, true); //各文件500KB
            fileHandler.setLevel(Level.ALL);
            fileHandler.setFormatter(fmt);
            logger = Logger.getLogger(tagName);
            logger.addHandler(fileHandler);
        } catch (Exception e) {
            logger = null;
            fileHandler = null;
            throw new IllegalStateException(
                    "cm operation logger init faild!");
        }
    }

}
