/*
 * Owns a cached thread pool and a main-looper Handler, and stop() clears the Handler's pending
 * posts and shuts the pool down.
 */
package com.pelmezo.command;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * basic abstraction of a task executor
 */
class AsyncTaskRunner {
    public static final String TAG = AsyncTaskRunner.class.getSimpleName();

    private static final ThreadFactory THREAD_FACTORY = new DataLoaderThreadFactory();
    private static final RejectedExecutionHandler REJECTION_HANDLER = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * No core threads and a SynchronousQueue: each task runs on an idle or new thread, idle
     * threads exit after 60 seconds, and work offered after shutdown is silently discarded.
     */
    private volatile ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, REJECTION_HANDLER);

    private Handler handler = new Handler(Looper.getMainLooper());

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        // Interrupts running tasks, then blocks the caller for up to 3 seconds while they finish.
        executor.shutdownNow();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
