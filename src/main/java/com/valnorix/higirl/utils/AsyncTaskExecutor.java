package com.valnorix.higirl.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.valnorix.util.Logger;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs AsyncTask tasks.
 */
public class AsyncTaskExecutor {

    /**
     * Starts the task on the thread pool executor where available, so tasks run in parallel.
     * 
     * @param task
     * @param params
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsync(T task, P... params) {
        // If the executor refuses the task, a RejectedExecutionException is thrown; the task then
        // never runs and is only logged.
        try {
            // From Honeycomb on, plain execute() runs tasks one at a time, so the pool executor is
            // named explicitly to keep them parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            Logger.logDebug(e.toString());
        }
    }
}
