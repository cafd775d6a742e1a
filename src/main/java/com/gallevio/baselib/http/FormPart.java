package com.gallevio.baselib.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart form: writes its own part headers and content.
 */
public abstract class FormPart {
    protected final String name;

    public FormPart(String name) {
        this.name = name;
    }

    abstract void writeTo(OutputStream out) throws IOException;
}
