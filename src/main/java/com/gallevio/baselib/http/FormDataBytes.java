/*
 * Holds one form-data field as bytes; writeTo emits its Content-Disposition header, a blank line,
 * then those bytes, with no trailing line break.
 */
package com.gallevio.baselib.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 带字节数据的Form Part
 */
public final class FormDataBytes extends FormPart {
    private byte[] content;

    public FormDataBytes(String name, String content) {
        super(name);
        // getBytes() encodes with the platform default charset.
        this.content = content.getBytes();
    }

    @Override
    final void writeTo(OutputStream out) throws IOException {
        String disposition = "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n";
        out.write(disposition.getBytes());
        out.write(content);
    }

    public final byte[] getContent() {
        return content;
    }
}
