/*
 * Integer codes for the download button's states, from offering a download (0) through downloading
 * (4) to downloaded (5).
 */
package com.gallevio.baselib.ui;

/**
 * States of the detail dialog's download button.
 */
public final class DownloadState {
    public static final int DOWNLOAD = 0;
    public static final int WATCH_VIDEO = 1;
    public static final int PAID = 2;
    public static final int PRICE = 3;
    public static final int DOWNLOADING = 4;
    public static final int DOWNLOADED = 5;

    private DownloadState() {
    }
}
