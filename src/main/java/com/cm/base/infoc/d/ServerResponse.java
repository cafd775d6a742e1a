/*
 * Parses the server's reply text into a result code and a server time; callers treat only result 1
 * as success.
 */
package com.cm.base.infoc.d;

import android.text.TextUtils;

import com.cm.base.infoc.e.Logger2;

public final class ServerResponse {

    public long serverTime = 0L;
    public int result = 0;

    public static ServerResponse parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // Expects CRLF-separated lines such as "[common]", "result=1" and "time=1234". Fewer than
        // three lines yields an object with result 0 and time 0, while a wrong header or a wrong
        // prefix yields null.
        String[] lines = text.split("\r\n");
        ServerResponse serverResponse = new ServerResponse();
        if (lines != null && lines.length >= 3) {

            if (!lines[0].contains("[common]")) {
                return null;
            }

            if (!lines[1].startsWith("result=")) {
                return null;
            }
            // The offsets 7 and 5 skip "result=" and "time="; for example, "result= 1 " trims to
            // "1".
            String resultStr = lines[1].substring(7).trim();
            int result = 0;
            try {
                // An unparsable number is logged and left at 0, so the response is still returned
                // but does not count as success.
                result = Integer.parseInt(resultStr);
            } catch (NumberFormatException e) {
                Logger2.log(e);
            }
            serverResponse.result = result;

            if (!lines[2].startsWith("time=")) {
                return null;
            }
            String timeStr = lines[2].substring(5).trim();
            long time = 0;
            try {
                time = Long.parseLong(timeStr);
            } catch (NumberFormatException e) {
                Logger2.log(e);
            }
            serverResponse.serverTime = time;
        }
        return serverResponse;
    }
}
