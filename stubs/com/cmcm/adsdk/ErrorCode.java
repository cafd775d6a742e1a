package com.cmcm.adsdk;

/**
 * Stand-in for the ad SDK's ErrorCode, which no registry serves: the network errors AsyncHttp
 * reports and the no-fill code of an ad request, each a code and message, with copies that carry a
 * cause or another message.
 */
public final class ErrorCode {
    public static final ErrorCode NETWORK_URL_ERROR = new ErrorCode(1001, "bad url", null);
    public static final ErrorCode NETWORK_RESPONSE_ERROR = new ErrorCode(1002, "bad response", null);
    public static final ErrorCode NETWORK_TIMEOUT_ERROR = new ErrorCode(1003, "timeout", null);
    public static final ErrorCode NETWORK_ENCODING_ERROR = new ErrorCode(1004, "encoding", null);
    public static final ErrorCode NETWORK_PROTOCOL_ERROR = new ErrorCode(1005, "protocol", null);
    public static final ErrorCode NETWORK_REDIRECT_ERROR = new ErrorCode(1006, "redirect", null);
    public static final ErrorCode NETWORK_OTHER_ERROR = new ErrorCode(1007, "other", null);
    /** A placement whose adapters all failed, or that has none configured. */
    public static final ErrorCode NO_FILL = new ErrorCode(10001, "no fill", null);

    private final int code;
    private final String message;
    private final Throwable cause;

    private ErrorCode(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public ErrorCode withCause(Throwable t) {
        return new ErrorCode(code, message, t);
    }

    public ErrorCode withMessage(String msg) {
        return new ErrorCode(code, msg, cause);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + message + (cause == null ? "" : ": " + cause);
    }
}
