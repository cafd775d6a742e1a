package com.gallevio.baselib.http;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to savePath on the thread that runs it, reporting progress in percent. With a
 * decompressPath the file is then unzipped there (which removes it) and that folder is the result;
 * otherwise the result is savePath. An HTTP or IO failure gives onError with the response code (-1
 * when there was none), a failed unzip gives onError(104). After cancel() nothing more is reported.
 */
public final class FileDownloader implements Runnable {
    private final String url;
    private final String savePath;
    private final String decompressPath;
    private final DownloadCallback callback;
    private int connectTimeout = 60000;
    private int readTimeout = 60000;
    private volatile boolean cancelled;

    public FileDownloader(String url, String savePath, String decompressPath, DownloadCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.decompressPath = decompressPath;
        this.callback = callback;
    }

    /** A new downloader of the same file with the same callback, to try again after an error. */
    public FileDownloader(FileDownloader old) {
        this(old.url, old.savePath, old.decompressPath, old.callback);
        connectTimeout = old.connectTimeout;
        readTimeout = old.readTimeout;
    }

    public void setConnectTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    public void setReadTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        int code = -1;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response code:" + code);
            }
            int total = connection.getContentLength();
            File file = new File(savePath);
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    callback.onProgress(progress);
                }
            }
        } catch (IOException e) {
            if (!cancelled) {
                callback.onError(code, e);
            }
            return;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (cancelled) {
            return;
        }
        if (decompressPath == null) {
            callback.onSuccess(savePath);
        } else if (ResourceUtils.unzip(savePath, decompressPath)) {
            callback.onSuccess(decompressPath);
        } else {
            callback.onError(104, new IOException("decompress failed: " + url));
        }
    }
}
