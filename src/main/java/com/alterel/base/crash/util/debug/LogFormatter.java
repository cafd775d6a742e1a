/*
 * Formats each record as "yyyy-MM-dd HH:mm:ss : message" plus a newline, using AppLogger's shared
 * date format. The level and logger name are dropped.
 */
package com.alterel.base.crash.util.debug;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class LogFormatter extends SimpleFormatter {
    @Override
    public synchronized String format(LogRecord rec) {
        return String
                .format("%s : %s\n", AppLogger.dateFormat
                        .format(rec.getMillis()), rec.getMessage());
    }
}
