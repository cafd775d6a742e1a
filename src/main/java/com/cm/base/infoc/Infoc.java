package com.cm.base.infoc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.base.infoc.b.UploadCallback;
import com.cm.base.infoc.c.ReportParams;
import com.cm.base.infoc.d.PostTask;
import com.cm.base.infoc.d.Uploader;
import com.cm.base.infoc.e.Logger2;
import com.gallevio.baselib.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stats engine. report(table, data) makes one record, a line of query string: "_table", the
 * common fields of ReportParams and the caller's data. It goes over the stats socket; when that
 * fails, as one POST; when that fails too, into the cache directory, whose records go out as a
 * bulk batch when the engine starts.
 */
public final class Infoc {
    /**
     * The stats server; the system property "infoc.server" (e.g. http://127.0.0.1:8080) points it
     * at another machine.
     */
    private static final String BASE_URL = System.getProperty("infoc.server", "https://infoc.example");
    private static final int VERSION = 1;
    /**
     * A cached record is dropped after 7 days or 3 failed sends.
     */
    private static final int EXPIRE_SECONDS = 7 * 24 * 3600;
    private static final int MAX_COUNT = 3;

    private static Infoc instance;

    private final ReportParams params;
    final File cacheDir;
    private final AtomicInteger saved = new AtomicInteger();

    private Infoc(Context context) {
        params = new ReportParams(context);
        cacheDir = new File(context.getFilesDir(), "infoc_cache");
    }

    public static synchronized Infoc getInstance() {
        if (instance == null) {
            instance = new Infoc(AppContext.getContext());
            Uploader.getInstance().uploadDirectory(instance.cacheDir, null);
        }
        return instance;
    }

    public static int getVersion() {
        return VERSION;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static int getExpireTime() {
        return EXPIRE_SECONDS;
    }

    public static int getMaxCount() {
        return MAX_COUNT;
    }

    /** The channel that every record carries from now on. */
    public void setChannel(String channel) {
        params.setChannel(channel);
        params.clear();
    }

    /**
     * Sends one record of table; data is a query string such as "a=1&b=2". Returns at once.
     */
    public void report(String table, String data) {
        StringBuilder line = new StringBuilder("_table=").append(Uri.encode(table));
        for (Map.Entry<String, Object> field : params.toContentValues().valueSet()) {
            if (field.getValue() != null) {
                line.append('&').append(field.getKey()).append('=').append(Uri.encode(String.valueOf(field.getValue())));
            }
        }
        if (!TextUtils.isEmpty(data)) {
            line.append('&').append(data);
        }
        final Uploader uploader = Uploader.getInstance();
        uploader.upload(line.append('\n').toString().getBytes(Charset.forName("UTF-8")), new UploadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(byte[] record) {
                new PostTask(uploader, record, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(byte[] record) {
                        save(record);
                    }
                }).run();
            }
        });
    }

    void save(byte[] record) {
        cacheDir.mkdirs();
        File file = new File(cacheDir, System.currentTimeMillis() + "_" + saved.incrementAndGet() + "_0");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(record);
        } catch (IOException e) {
            Logger2.log(e);
        }
    }
}
