package com.gallevio.cloudlib.sns;

/**
 * A server's refusal of an SNS request, with its HTTP code.
 */
public final class SnsException extends RuntimeException {
    private final int httpCode;

    public SnsException(int httpCode) {
        super("HTTP " + httpCode);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
