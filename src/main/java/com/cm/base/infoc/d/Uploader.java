/*
 * Sends report data to the configured server in three ways: raw bytes over a TCP socket, an
 * HTTP(S) POST, and a gzip batch built from the files in a directory. A lazily created singleton
 * holds the base URL read from Infoc, that URL's host, and a thread pool that runs both socket
 * sends and directory passes. Directory passes are serialized on a shared lock. Every path parses
 * the reply with ServerResponse and counts only result 1 as success.
 */
package com.cm.base.infoc.d;

import android.net.Uri;
import android.text.TextUtils;

import com.cm.base.infoc.Infoc;
import com.cm.base.infoc.b.BulkCallback;
import com.cm.base.infoc.b.UploadCallback;
import com.cm.base.infoc.e.FileUtil;
import com.cm.base.infoc.e.Logger2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class Uploader {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile Uploader instance;
    String host;
    final Object lock = new Object();
    public ThreadPoolExecutor executor;
    /**
     * Read once when the singleton is built, so later changes to Infoc's base URL are not seen by
     * this instance.
     */
    String baseUrl = Infoc.getBaseUrl();

    public static Uploader getInstance() {
        if (instance == null) {
            synchronized (Uploader.class) {
                if (instance == null) {
                    instance = new Uploader();
                }
            }
        }
        return instance;
    }

    /**
     * With an empty base URL the constructor returns early and leaves host and executor null. A
     * base URL must therefore be set before the first getInstance call for upload and
     * uploadDirectory to work.
     */
    private Uploader() {
        if (TextUtils.isEmpty(baseUrl)) {
            Logger2.warn("请设置服务器地址");
            return;
        }
        host = Uri.parse(baseUrl).getHost();
        // Because the LinkedBlockingQueue is unbounded, tasks beyond the two core threads wait in
        // the queue rather than starting extra threads.
        executor = new ThreadPoolExecutor(2, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    /**
     * Runs the send on the pool and reports through callback, handing the original bytes back on
     * failure so the caller can keep or discard them.
     */
    public final void upload(final byte[] bytes, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                boolean suc = false;
                Socket socket = null;
                OutputStream os = null;
                InputStream is = null;
                try {
                    // Connects to the base URL's host on fixed port 6508, with a 60-second read
                    // timeout on the socket.
                    socket = new Socket(host, 6508);
                    socket.setSoTimeout(60 * 1000);
                    os = socket.getOutputStream();
                    os.write(bytes);
                    os.flush();
                    is = socket.getInputStream();
                    // The reply starts with one length byte read as unsigned, so it carries at
                    // most 255 bytes; for example, a first byte of 0x1A means 26 bytes of UTF-8
                    // text follow.
                    byte[] bytes = new byte[1];
                    is.read(bytes);
                    int len = bytes[0] & 0xff;
                    byte[] bytes2 = new byte[len];
                    int off = 0;
                    int n;
                    // Keeps reading until len bytes have arrived or the stream ends; a shorter
                    // reply leaves zero bytes at the end of the buffer.
                    while (off < len && (n = is.read(bytes2, off, len - off)) > 0) {
                        off += n;
                    }
                    String result = new String(bytes2, Charset.forName("UTF-8"));
                    Logger2.log("result： " + result);
                    ServerResponse resp = ServerResponse.parse(result);
                    // Success requires a parsed reply with result 1; a null parse, any other code,
                    // or an exception anywhere above leaves suc false.
                    if (resp != null && resp.result == 1) {
                        suc = true;
                    }
                } catch (Exception e) {
                    Logger2.log(e);
                } finally {
                    try {
                        if (os != null)
                            os.close();
                        if (is != null)
                            is.close();
                        if (socket != null)
                            socket.close();
                    } catch (Exception e) {
                        Logger2.log(e);
                    }
                }
                // The callback runs after the streams and socket are closed and outside the try,
                // so an exception it throws is not caught here.
                if (callback != null) {
                    if (suc) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(bytes);
                    }
                }
            }
        });
    }

    /**
     * Synchronous POST used by PostTask and by the batch path; it blocks the calling thread for up
     * to 60 seconds to connect and 60 seconds to read. Null bytes return false without calling the
     * callback; otherwise the callback receives the same outcome as the return value.
     */
    static boolean postData(String url, byte[] bytes, UploadCallback postTask) {
        boolean suc = false;
        if (bytes == null) {
            return false;
        }
        HttpURLConnection postConn = null;
        try {

            // Both branches open the connection the same way; the HttpsURLConnection cast only
            // requires that an https URL produced one.
            if (url.startsWith("https:")) {
                URL u = new URL(url);
                postConn = (HttpsURLConnection) u.openConnection();
            } else {
                URL u = new URL(url);
                postConn = (HttpURLConnection) u.openConnection();
            }
            postConn.setRequestMethod("POST");
            postConn.setConnectTimeout(60 * 1000);
            postConn.setReadTimeout(60 * 1000);
            postConn.setDoOutput(true);
            postConn.setDoInput(true);
            postConn.setUseCaches(false);
            postConn.setInstanceFollowRedirects(true);
            postConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            postConn.connect();
            OutputStream os = postConn.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));
            String line;
            int loop = 0;
            String result = "";
            // Reads at most five lines and rejoins each with CRLF, so that ServerResponse can
            // split them again on the same separator.
            while ((line = reader.readLine()) != null) {
                result += line;
                result += "\r\n";
                loop++;
                if (loop > 4) {
                    break;
                }
            }
            reader.close();
            // disconnect is called both here and in finally; the call in finally covers the paths
            // where an exception skipped this one.
            postConn.disconnect();

            ServerResponse resp = ServerResponse.parse(result);
            if (resp != null && resp.result == 1) {
                suc = true;
                Logger2.log("result： " + result);
            } else {
                Logger2.debug("result： " + result);
            }
        } catch (Exception e) {
            Logger2.log(e);
        } finally {
            if (postConn != null) {
                postConn.disconnect();
            }
        }
        if (postTask != null) {
            if (suc) {
                postTask.onSuccess();
            } else {
                postTask.onFailure(bytes);
            }
        }
        return suc;
    }

    /**
     * Queues one pass over directory on the pool. Passes wait on lock, so this instance processes
     * only one directory at a time. Each return path below ends by calling bulkCallback.onComplete
     * when a callback is given.
     */
    public final void uploadDirectory(final File directory, final BulkCallback bulkCallback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                Logger2.log("等待批量上报：" + directory.getAbsolutePath());
                synchronized (lock) {
                    Logger2.log("正在进行批量上报：" + directory.getAbsolutePath());
                    List<File> fileList;

                    // A missing or unreadable directory gives null from listFiles and is treated
                    // the same as an empty one.
                    File[] files = directory.listFiles();
                    if (files == null || files.length == 0) {
                        Logger2.log("数据为空，无需上报");
                        if (bulkCallback != null) {
                            bulkCallback.onComplete();
                        }
                        return;
                    }

                    // A directory whose absolute path contains "encrypt" is sent file by file over
                    // the socket instead of being batched.
                    boolean isEncrypted = false;
                    if (directory.getAbsolutePath().contains("encrypt")) {
                        isEncrypted = true;
                    }

                    // These limits from Infoc are passed to FileUtil.isExpired, and files it
                    // reports as expired are deleted before they are read.
                    int expireTime = Infoc.getExpireTime();
                    int maxCount = Infoc.getMaxCount();

                    fileList = new ArrayList<>();
                    // The batch buffer holds 65536 bytes. rest counts down the room left and base
                    // counts the bytes added, so rest + base always equals 65536. For example,
                    // files of 40000 and 30000 bytes leave rest at 25536 after the first, and the
                    // second is then skipped by the size check below.
                    ByteBuffer buffer = ByteBuffer.allocate(65536);
                    byte[] bytes;
                    int rest = 65536;
                    int base = 0;
                    for (final File file : files) {
                        // Reached only when earlier files exactly filled the buffer, since a file
                        // is added only if it fits in rest.
                        if (rest <= 0) {
                            Logger2.log("数据已经达到32K，不再追加");
                            break;
                        }
                        if (!file.isFile()) {
                            Logger2.log("!ich.isFile()");
                            continue;
                        }
                        if (FileUtil.isExpired(file, expireTime, maxCount)) {
                            boolean result = file.delete();
                            Logger2.log(" 文件已过期: " + file.getName() + "   ,delete :" + result);
                            continue;
                        }

                        try {
                            bytes = FileUtil.readBytes(file);
                        } catch (IOException e) {
                            bytes = null;
                            Logger2.log(e);
                        }

                        if (bytes == null || bytes.length == 0) {
                            Logger2.log(file.getName() + "文件数据为空");
                            continue;
                        }
                        // Each encrypted file is handed to upload, which runs asynchronously on
                        // another pool thread, with a one-second pause between files. On success
                        // the file is deleted; on failure it is passed to FileUtil.delete.
                        if (isEncrypted) {
                            Uploader.this.upload(bytes, new UploadCallback() {
                                @Override
                                public final void onSuccess() {
                                    boolean result = file.delete();
                                    Logger2.log("上报缓存加密数据：" + file.getName() + "成功，删除：" + result);
                                }

                                @Override
                                public final void onFailure(byte[] bytes) {
                                    FileUtil.delete(file);
                                    Logger2.log("上报缓存加密数据：" + file.getName() + "失败");
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Logger2.log(e);
                            }
                            continue;
                        }

                        // A file that does not fit is skipped and stays on disk for a later pass.
                        if (bytes.length > rest) {
                            Logger2.log("数据已经达到32K，不再追加");
                            continue;
                        }

                        rest = rest - bytes.length;
                        buffer.put(bytes);
                        base += bytes.length;
                        fileList.add(file);
                    }
                    ((Buffer) buffer).rewind();

                    // For encrypted directories, onComplete follows a two-second delay and does
                    // not wait for the queued socket sends to finish.
                    if (isEncrypted) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            Logger2.log(e);
                        }
                        if (bulkCallback != null) {
                            bulkCallback.onComplete();
                        }
                        return;
                    }

                    // base is 0 when every file was skipped, expired, empty or unreadable; nothing
                    // is posted in that case.
                    if (base == 0) {
                        Logger2.log("批量上报数据为空，无需上报");
                        if (bulkCallback != null) {
                            bulkCallback.onComplete();
                        }
                        return;
                    }

                    // Copies exactly the base bytes that were written, starting from position 0
                    // after the rewind.
                    bytes = new byte[base];
                    buffer.get(bytes);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        // The concatenated file contents are gzip-compressed in memory and posted
                        // to baseUrl + "/bulk/v2/" with no callback, so the outcome is handled
                        // below from the return value.
                        GZIPOutputStream gzip = new GZIPOutputStream(out);
                        gzip.write(bytes);
                        gzip.close();

                        byte[] postBytes = out.toByteArray();
                        boolean suc = false;
                        if (postBytes == null) {
                            Logger2.log("获取数据为null");
                        } else {
                            Logger2.log("批量上报数据条数：" + fileList.size() + "  原始数据大小：" + bytes.length + "  压缩后数据大小：" + postBytes.length);
                            suc = postData(baseUrl + "/bulk/v2/", postBytes, null);
                        }
                        // Batched files are deleted only after a result-1 reply; on failure each
                        // batched file is passed to FileUtil.delete.
                        if (suc) {
                            Logger2.log("批量上报成功");
                            for (final File file : fileList) {
                                if (!file.delete()) {
                                    Logger2.error("删除数据失败" + file.getName());
                                }
                            }
                        } else {
                            Logger2.log("批量上报失败");
                            for (final File file : fileList) {
                                FileUtil.delete(file);
                            }
                        }
                        out.close();

                    } catch (IOException e) {
                        Logger2.log(e);
                    }

                    // Every batch pass, including a failed or IOException one, pauses one second
                    // before onComplete and before releasing the lock.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger2.log(e);
                    }

                    if (bulkCallback != null) {
                        bulkCallback.onComplete();
                    }
                    return;
                }
            }
        });
    }
}
