/*
 * Keeps at most one task per request key for two kinds of work: template downloads (DownloadTask,
 * keyed by TemplateActionResult) and bundle loads (TemplateLoadTask, keyed by TemplateRequest).
 * Starting work for a key cancels and replaces any earlier task for that key. The exception is a
 * code 178 download that is still running: a new code 178 request for it only shows a toast and
 * returns. Code 178 downloads also fade in the template's progress bar. The cancel methods stop
 * every tracked task and empty their map.
 */
package com.gallevio.cloudlib.template.task;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.AsyncTaskCompat;
import com.gallevio.baselib.common.AsyncTaskStatus;
import com.gallevio.baselib.common.ToastUtils;
import com.gallevio.cloudlib.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class DownloadManager
{
    /**
     * 保存当前下载任务，一个下载请求创建一个.
     */
    private Map<TemplateActionResult, DownloadTask> tasks = new HashMap<>();

    /**
     * Bundle load tasks by request; a new load for the same key replaces the entry rather than
     * sitting beside it.
     */
    private Map<TemplateRequest, TemplateLoadTask> bundleTasks = new HashMap<>();

    /**
     * Only download tasks count here; bundle loads in bundleTasks are not checked. A finished task
     * left in the map does not count, so true means at least one download is pending or running.
     */
    public final boolean hasTasks()
    {
        if (this.tasks != null)
        {
            for (DownloadTask task : this.tasks.values())
            {
                if (task != null && task.getStatus() != AsyncTaskStatus.FINISHED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final void downloadBundle(WeakReference<Context> context, WeakReference<TemplateHandler> weakHandler,
            TemplateRequest request)
    {
        // remove rather than get, so the old task is out of the map before it is cancelled and the
        // new one is put.
        TemplateLoadTask task = this.bundleTasks.remove(request);
        if (task != null)
        {
            task.cancelLoad();
        }

        TemplateLoadTask loadTask = new TemplateLoadTask(context, weakHandler);
        loadTask.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, request);
        this.bundleTasks.put(request, loadTask);
    }

    public final void download(WeakReference<Context> context, WeakReference<TemplateHandler> weakHandler,
            TemplateActionResult request)
    {
        DownloadTask oldTask = this.tasks.get(request);
        // For code 178, a repeat request while the old task is still pending or running is
        // refused, and the existing task and its progress are left alone.
        if (request.code == 178 && oldTask != null && oldTask.getStatus() != AsyncTaskStatus.FINISHED)
        {
            // 如果有正在执行的下载任务，提示用户.
            ToastUtils.showToast(AppContext.getContext(), R.string.cloud_template_downloading);
            return;
        }

        if (oldTask != null)
        {
            oldTask.cancelDownload();
        }

        this.tasks.remove(request);
        DownloadTask task = new DownloadTask(context, weakHandler);
        if (request.code == 178)
        {
            // Code 178 downloads go to SINGLE_EXECUTOR; all other codes share the thread pool.
            task.executeOnExecutor(AsyncTaskCompat.SINGLE_EXECUTOR, request);
        }
        else
        {
            task.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, request);
        }
        this.tasks.put(request, task);

        if (request.code == 178 && request.template != null)
        {

            ProgressBar bar = request.template.getProgressBar();
            if (bar != null)
            {
                // The bar's parent must be a RelativeLayout, or this cast throws
                // ClassCastException.
                RelativeLayout parent = (RelativeLayout) bar.getParent();
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(200L);
                parent.startAnimation(anim);
                // Bar and template both start at 1, so the bar is not empty when it appears; the
                // 200 ms alpha animation fades its container in from fully transparent to opaque.
                bar.setProgress(1);
                request.template.setProgress(1);
                parent.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void cancelBundleDownloads()
    {
        if (this.bundleTasks != null)
        {
            for (TemplateLoadTask task : this.bundleTasks.values())
            {
                if (task != null && !task.isCancelled())
                {
                    task.cancelLoad();
                }
            }

            this.bundleTasks.clear();
        }
    }

    public final void cancelDownloads()
    {
        if (this.tasks != null)
        {
            for (DownloadTask task : this.tasks.values())
            {
                if (task != null && !task.isCancelled())
                {
                    task.cancelDownload();
                }
            }

            // Clearing after cancelling drops every task reference, cancelled or finished, so
            // hasTasks returns false until a new download starts.
            this.tasks.clear();
        }
    }
}
