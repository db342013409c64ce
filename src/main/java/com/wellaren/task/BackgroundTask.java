package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs off the main thread: onPreExecute on the caller's thread, doInBackground on a
 * worker thread, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    /** The hook for a cancelled task; execute never cancels one. */
    protected abstract void onCancelled();

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result = doInBackground();
            main.post(() -> {
                status = Status.FINISHED;
                onPostExecute(result);
            });
        }, getClass().getSimpleName()).start();
    }
}
