/*
 * Runs one template action taken from a TemplateActionResult: delete the template's folder (176),
 * download it (178), or apply it (177), downloading first when its files are incomplete. The
 * archive is fetched with the shared HTTP client into a temporary zip, unpacked into the
 * template's archivesPath and checked against its file list. Progress goes to the template and to
 * its bar while that bar still shows it. Each result reaches the handler as message 8978 carrying
 * a TemplateEvent, unless the task was cancelled. A context that is gone stops the task before any
 * work.
 */
package com.gallevio.cloudlib.template.task;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.gallevio.baselib.httpcache.CachedHttpClient;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Works on one template's files: code 176 deletes them, 178 downloads and unpacks the archive into
 * the template's folder with the progress shown on its bar, and 177 applies the template, first
 * downloading it when its files are not on the device. Each step's outcome is posted as a TemplateEvent
 * (8978) of its code.
 */
public final class DownloadTask extends BaseTemplateTask<TemplateActionResult, Void> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<TemplateHandler> handlerRef;
    private TemplateInfo template;
    /** The progress a finished download leaves: 100, or 0 when it failed. */
    private int finalProgress = -1;

    public DownloadTask(WeakReference<Context> context, WeakReference<TemplateHandler> handler) {
        this.contextRef = context;
        this.handlerRef = handler;
    }

    @Override
    protected Void doInBackground(TemplateActionResult[] params) {
        TemplateActionResult request = params != null ? params[0] : null;
        // An empty request or a gone context posts nothing and leaves finalProgress at -1, so
        // onPostExecute leaves the bar alone.
        if (request == null || request.template == null || contextRef.get() == null) {
            return null;
        }
        template = request.template;
        switch (request.code) {
            case 176:
                post(176, FileUtils.delete(new File(template.archivesPath)));
                break;
            case 177:
                // To apply, a missing or partial template is downloaded first and its result
                // posted as 178. If that download fails, no 177 event follows.
                if (!isComplete(template)) {
                    boolean downloaded = download();
                    post(178, downloaded);
                    if (!downloaded) {
                        break;
                    }
                }
                post(177, isComplete(template));
                break;
            case 178:
                post(178, download());
                break;
            default:
                break;
        }
        return null;
    }

    private void post(int code, boolean success) {
        if (!isCancelled()) {
            postMessage(handlerRef.get(), 8978, TemplateEvent.create(template, code, success));
        }
    }

    /** True when the template is built in, or its folder holds every file its archive lists. */
    private static boolean isComplete(TemplateInfo info) {
        // A built-in template has no folder to check.
        if (TemplateParser.isBuiltIn(info.getId())) {
            return true;
        }
        if (info.archivesPath == null || !new File(info.archivesPath).isDirectory()) {
            return false;
        }
        for (String name : info.archivesContent != null ? info.archivesContent : new String[0]) {
            if (!new File(info.archivesPath, name).exists()) {
                return false;
            }
        }
        return true;
    }

    private boolean download() {
        File zip = new File(templateDir, template.id + ".zip");
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        ResponseBody body = null;
        try {
            Response response = CachedHttpClient.getInstance().getClient()
                    .newCall(new Request.Builder().url(template.archivesUrl).build()).execute();
            body = response.body();
            if (response.isSuccessful() && body != null) {
                // The server's length wins. When it sends none (-1), the size from the list is
                // used, and with neither the bar gets no updates.
                long total = body.contentLength() > 0 ? body.contentLength() : template.archivesSize;
                in = body.byteStream();
                out = new FileOutputStream(zip);
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The value is clamped to 1..99: 5000 of 10000 bytes gives 50, the first
                        // few bytes give 1 and the last bytes 99. The bar therefore stays shown
                        // until onPostExecute sets 100 or 0.
                        publishProgress((int) Math.max(1, Math.min(99, done * 100 / total)));
                    }
                }
                out.close();
                // A cancel during the read leaves a partial zip. Success therefore needs no
                // cancel, a good unzip and every listed file present.
                success = !isCancelled() && ResourceUtils.unzip(zip.getPath(), template.archivesPath)
                        && isComplete(template);
            }
        } catch (Exception e) {
            success = false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (body != null) {
                body.close();
            }
            // The zip is removed in every case. A failed download also removes the template's
            // folder, so no half-unpacked template looks present.
            FileUtils.delete(zip);
        }
        if (!success) {
            FileUtils.delete(new File(template.archivesPath));
        }
        finalProgress = success ? 100 : 0;
        return success;
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        template.setProgress(values[0]);
        showProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (finalProgress >= 0) {
            template.setProgress(finalProgress);
            showProgress(finalProgress);
        }
    }

    /** On the bar that still shows this template: the progress, hidden at 0 and 100. */
    private void showProgress(int progress) {
        ProgressBar bar = template.getProgressBar();
        // The bar is changed only while its tag holds this template's id as a Long. A bar tagged
        // for another template is left alone.
        if (bar != null && Long.valueOf(template.getId()).equals(bar.getTag())) {
            bar.setProgress(progress);
            ((View) bar.getParent()).setVisibility(progress == 0 || progress == 100 ? View.GONE : View.VISIBLE);
        }
    }

    public void cancelDownload() {
        if (!isCancelled()) {
            cancel(true);
        }
    }
}
