/*
 * Runs HTTP requests on a cached background pool. execute wraps a request and its optional
 * callback in an HttpTask, which sends the request through HttpHelper and passes the raw response
 * to the callback on the worker thread. It then posts onSuccess or onFailure to the main looper.
 */
package com.pelmezo.command;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.net.HttpHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * dispatcher for all http requests in async way
 */
public class HttpDispatcher {
    public static final String TAG = HttpDispatcher.class.getSimpleName();

    private static final ThreadFactory THREAD_FACTORY = new HttpThreadFactory();
    private static final RejectedExecutionHandler REJECTION_HANDLER = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * Zero core threads and a SynchronousQueue, so each request gets an idle or new thread at once
     * with no queueing. After stop, submissions are silently discarded.
     */
    private volatile ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, REJECTION_HANDLER);

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null request returns null and nothing is submitted.
     */
    public Future<Boolean> execute(HttpRequest request, HttpRequest.HttpCallback callback) {
        return request == null ? null : executor.submit(new HttpTask(request, callback));
    }

    /**
     * Unlike AsyncTaskRunner.stop, this keeps posts already queued on the main handler, so
     * onSuccess or onFailure may still run after it returns.
     */
    public void stop() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class HttpTask implements Callable {
        private HttpRequest request;
        HttpRequest.HttpCallback callback;

        @Override
        public Object call() throws Exception {
            return process();
        }

        public HttpTask(HttpRequest request, HttpRequest.HttpCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public Boolean process() throws Exception {
            byte[] data = HttpHelper.sendRequest(request);
            String response = data == null ? null : new String(data);
            Log.d(TAG, "response: "+(response == null ? "null" : response));
            // Without a callback, the response is only logged.
            if (callback != null) {
                // onResponse runs on the worker thread, before the main-thread notification, and
                // receives null when no data came back.
                callback.onResponse(response);
                if (data == null) {
                    handler.post(new FailureNotifier(this));
                } else {
                    handler.post(new SuccessNotifier(this));
                }
            }
            // The Future therefore always holds null; results travel only through the callback.
            return null;
        }
    }
}
