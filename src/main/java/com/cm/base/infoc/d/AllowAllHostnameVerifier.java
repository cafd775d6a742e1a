/*
 * Delegates hostname checks to the platform default verifier, captured once when the class loads,
 * and rejects every host if no default was available.
 */
package com.cm.base.infoc.d;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 *  含义: 主机名校验交由系统默认的校验器完成。
 */

public final class AllowAllHostnameVerifier implements HostnameVerifier{

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER != null && PLATFORM_VERIFIER.verify(hostname, session);
    }

}
