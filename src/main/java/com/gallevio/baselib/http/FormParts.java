/*
 * Builds a multipart/form-data request body under one random boundary per instance. getHeaders
 * announces that boundary and writeTo writes the parts with it, so both must come from the same
 * instance.
 */
package com.gallevio.baselib.http;

import android.support.v4.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data body: each part follows a "--boundary" line, and "--boundary--" closes the body.
 */
final class FormParts {
    private final Iterable<FormPart> parts;
    /**
     * A UUID with its dashes removed, 32 hex characters, fixed for the life of this body.
     */
    private final String boundary = UUID.randomUUID().toString().replace("-", "");

    FormParts(Iterable<FormPart> parts) {
        this.parts = parts;
    }

    @SuppressWarnings("unchecked")
    Pair<String, String>[] getHeaders() {
        return new Pair[]{
                Pair.create("Content-Type", "multipart/form-data; boundary=" + boundary),
                Pair.create("Connection", "Keep-Alive")};
    }

    void writeTo(OutputStream out) throws IOException {
        for (FormPart part : parts) {
            // Each part gets a delimiter line before it and a CRLF after its content. An empty
            // parts list yields only the closing delimiter.
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            part.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
