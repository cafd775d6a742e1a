/*
 * Subclasses override doInBackground, onProgressUpdate and onPostExecute. An inner AsyncTask
 * forwards each of its own callbacks to them, so callers never handle AsyncTask directly.
 */
package com.gallevio.baselib.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background task with progress and a result on the main thread, run by android.os.AsyncTask.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    private final Worker worker = new Worker();

    protected abstract Result doInBackground(Params[] params);

    protected void onProgressUpdate(Progress[] values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected final void publishProgress(Progress... values) {
        worker.publish(values);
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        worker.executeOnExecutor(executor, params);
        return this;
    }

    public final boolean isCancelled() {
        return worker.isCancelled();
    }

    /**
     * After a successful cancel, AsyncTask skips onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return worker.cancel(mayInterruptIfRunning);
    }

    public final AsyncTaskStatus getStatus() {
        // Converts by name, which relies on AsyncTaskStatus having the same constants as
        // AsyncTask.Status.
        return AsyncTaskStatus.valueOf(worker.getStatus().name());
    }

    private final class Worker extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params[] params) {
            return BaseAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress[] values) {
            BaseAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            BaseAsyncTask.this.onPostExecute(result);
        }

        /**
         * AsyncTask's publishProgress is protected final, so only this subclass can call it for
         * the outer task.
         */
        void publish(Progress[] values) {
            publishProgress(values);
        }
    }
}
