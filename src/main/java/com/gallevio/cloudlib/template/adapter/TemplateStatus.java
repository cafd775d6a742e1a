package com.gallevio.cloudlib.template.adapter;

/**
 * The download state a template cell shows. NOT_DOWNLOADED is the same state as UNDOWNLOAD.
 */
public final class TemplateStatus {
    public static final int UNDOWNLOAD = 0;
    public static final int NOT_DOWNLOADED = UNDOWNLOAD;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;

    private TemplateStatus() {
    }
}
