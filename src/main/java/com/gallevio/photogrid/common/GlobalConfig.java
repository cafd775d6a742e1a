package com.gallevio.photogrid.common;

/**
 * The editor's app-wide state: the mode it is in (the backup reads it, the restore sets it) and
 * whether saved edit data may be sent.
 */
public final class GlobalConfig {
    public static int currentMode;

    public static boolean senderDisabled;
}
