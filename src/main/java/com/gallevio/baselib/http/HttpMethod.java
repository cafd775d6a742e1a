/*
 * HTTP verbs a request can use; toString gives the wire name.
 */
package com.gallevio.baselib.http;

import java.util.Locale;

/**
 * Http请求方式
 */
public enum HttpMethod {
    GET, POST, DELETE;

    @Override
    public final String toString() {
        return super.toString().toUpperCase(Locale.ENGLISH);
    }
}
