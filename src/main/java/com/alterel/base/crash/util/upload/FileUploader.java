/*
 * Posts one file as a multipart/form-data request and reports whether the server accepted it. The
 * body holds one part with field name "filename", and the file is streamed in 1 KB chunks. After a
 * response has been read, reporting is disabled through CrashReportService. Any exception turns
 * reporting back on and calls startUploadFailed.
 */
package com.alterel.base.crash.util.upload;

import android.util.Log;

import com.alterel.base.crash.CrashReportService;
import com.alterel.base.crash.util.debug.DebugUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FileUploader {

    /**
     * A fixed boundary, used in the Content-Type header and in every delimiter line.
     */
    private static final String WEB_KIT_FORM_BOUNDARY = "7d51e5840296";

    public static boolean uploadFile(String filenaem, String posturl, File file) {
        URL url;
        HttpURLConnection con = null;
        FileInputStream fStream = null;
        InputStream in = null;
        String end = "\r\n";
        String Hyphens = "--";
        String boundary = WEB_KIT_FORM_BOUNDARY;
        boolean result = false;

        try {
            int bytesRead;
            byte[] buffer;
            int maxBufferSize = 1024;
            url = new URL(posturl);
            con = (HttpURLConnection) url.openConnection();

            // Connecting and reading each time out after 10 seconds. A timeout throws and takes
            // the failure path.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            String MULTIPART_FROM_DATA = "multipart/form-data";

            con.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + "; boundary=" + boundary);
            String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;";
            con.setRequestProperty("User-Agent", userAgent);

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // Body layout: "--boundary" CRLF, the part header naming the file, a blank line, the
            // raw bytes, CRLF, then "--boundary--" CRLF to close.
            dos.writeBytes(Hyphens + boundary + end);
            dos.writeBytes(
                    "Content-Disposition: form-data; name=\"filename\"; filename=\""
                            + filenaem + "\"" + end);
            dos.writeBytes(end);
            dos.flush();

            fStream = new FileInputStream(file);
            buffer = new byte[maxBufferSize];

            while (true) {
                // read returns -1 at end of file, which ends the loop. An empty file sends a part
                // with no bytes.
                bytesRead = fStream.read(buffer, 0, maxBufferSize);
                if (bytesRead <= 0) {
                    break;
                }
                dos.write(buffer, 0, bytesRead);
            }

            fStream.close();
            dos.writeBytes(end);
            dos.writeBytes(Hyphens + boundary + Hyphens + end);

            dos.flush();
            dos.close();

            in = con.getInputStream();
            DataInputStream dis = new DataInputStream(in);
            // Only the first response line counts. A bare "0" means success; otherwise the line is
            // parsed as JSON and succeeds only if code equals the string "0". Malformed JSON
            // throws and goes to the failure path.
            String line = dis.readLine();
            if (null != line) {
                String ret = line.trim();
                if (ret.equals("0")) {
                    result = true;
                } else {
                    new StringBuilder("crash ret \n").append(ret);
                    JSONObject retobj = new JSONObject(ret);
                    if ("0".equals(retobj.get("code"))) {
                        result = true;
                    }
                }
            }

            in.close();
            dis.close();
            // This is reached after any readable response, including a rejected one, so reporting
            // is disabled even when result is false.
            CrashReportService.setReportEnabled(false);
        } catch (Exception e) {
            closeQuietly(fStream);
            closeQuietly(in);
            if (con != null) {
                con.disconnect();
            }

            // startUploadFailed runs only if reporting had been turned off, and the flag is set
            // back on before it runs.
            if (!CrashReportService.isReportEnabled()) {
                CrashReportService.setReportEnabled(true);
                CrashReportService.startUploadFailed();
            }
            new StringBuilder("crash failed \n").append(Log.getStackTraceString(e));
        }
        DebugUtil.d("post_file:" + file.getAbsolutePath());
        DebugUtil.d("crash result:" + result);
        return result;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
