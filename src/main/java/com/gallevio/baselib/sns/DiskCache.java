/*
 * Stores string values on disk under the app cache folder "sns_request", backed by DiskLruCache
 * with one value per entry and a 10 MB cap. open must run first: until then, or after close, put
 * does nothing and get returns null. All access to the underlying cache goes through one lock, so
 * the cache can be opened, used and closed from different threads. Failed I/O is swallowed, so
 * callers get no error, only a missing value.
 */
package com.gallevio.baselib.sns;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple LRU disk cache.
 * 
 */
public final class DiskCache {

    /**
     * Guards the cache field, including its replacement in open and close.
     */
    private final Object lock = new Object();
    private DiskLruCache cache;

    /**
     * Open cache.
     * 
     * @see #close()
     */
    public final void open() {

        synchronized (lock) {
            try {
                final File dir = FileUtils.getCacheDir(AppContext.getContext(), "sns_request");
                // App version 1 and one value per entry, so index 0 is the only stream put and get
                // use; if opening fails, the field keeps its earlier value.
                cache = DiskLruCache.open(dir, 1, 1, 10 * 1024 * 1024/* 10 MB */);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For cache editor.
     */
    private static void commitOrAbort(final DiskLruCache.Editor editor, boolean isCommit) {
        // Commit and abort failures are ignored, so a failed commit leaves no error for the
        // caller.
        if (editor != null) {
            if (isCommit) {
                try {
                    editor.commit();
                } catch (Exception e) {
                }
            } else {
                try {
                    editor.abort();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void flush() {

        synchronized (lock) {
            if (cache != null && !cache.isClosed()) {
                try {
                    cache.flush();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Put value into cache.
     */
    public final void put(final String key, final String value) {

        // Null keys or values are dropped silently.
        if (key == null || value == null)
            return;
        synchronized (lock) {
            if (cache == null || cache.isClosed())
                return;

            DiskLruCache.Editor editor = null;
            OutputStream outputStream = null;
            try {
                // DiskLruCache takes only [a-z0-9_-]{1,64} keys: store under the key's file name.
                editor = cache.edit(FileUtils.toFileName(key));
                // DiskLruCache returns no editor while another edit of the same entry is open, and
                // then this value is not stored.
                if (editor == null)
                    return;
                outputStream = editor.newOutputStream(0);
                outputStream.write(value.getBytes("UTF-8"));
                commitOrAbort(editor, true);
            } catch (IOException e) {
                // Aborting on a write failure discards the partial edit.
                commitOrAbort(editor, false);
            } finally {
                FileUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Get value from cache.
     */
    public final String get(final String key) {

        if (key == null)
            return null;
        synchronized (lock) {
            if (cache == null || cache.isClosed())
                return null;

            String value = null;
            DiskLruCache.Snapshot snapshot = null;
            InputStream inputStream = null;
            try {
                // Uses the same key mapping as put, so a key stored there is found here.
                snapshot = cache.get(FileUtils.toFileName(key));
                if (snapshot != null) {
                    inputStream = snapshot.getInputStream(0);
                    value = FileUtils.readStream(inputStream, "UTF-8");
                }
            } catch (IOException e) {
            } finally {
                FileUtils.closeQuietly(inputStream);
                if (snapshot != null)
                    snapshot.close();
            }
            // Null when the key is absent, the cache is not open, or reading failed.
            return value;
        }
    }

    /**
     * Close cache.
     * 
     * @see #open()
     */
    public final void close() {

        synchronized (lock) {
            if (cache != null) {
                try {
                    cache.flush();
                    cache.close();
                    // The field is cleared only when flush and close both succeed, so open can
                    // later create a fresh cache.
                    cache = null;
                } catch (final IOException e) {
                }
            }
        }
    }
}
