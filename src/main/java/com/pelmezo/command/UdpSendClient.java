/*
 * Sends ReportMessages over UDP on a cached background pool. send wraps each message in a
 * UdpSendTask whose Future resolves to UdpSender's success flag, and stop shuts the pool down.
 */
package com.pelmezo.command;

import com.pelmezo.sdk.model.ReportMessage;
import com.pelmezo.net.UdpSender;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * dispatcher for all udp sending requests in async way
 */
class UdpSendClient {

    private static final ThreadFactory THREAD_FACTORY = new UdpThreadFactory();
    private static final RejectedExecutionHandler REJECTION_HANDLER = new ThreadPoolExecutor.DiscardPolicy();

    private String charset;
    /**
     * Zero core threads and a SynchronousQueue give each send an idle or new thread; after stop,
     * further sends are silently discarded.
     */
    private volatile ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, REJECTION_HANDLER);

    UdpSendClient(String charset) {
        this.charset = charset;
    }

    /**
     * A null message returns null and nothing is submitted.
     */
    public Future<Boolean> send(ReportMessage request) {
        return request != null && executor != null ? executor.submit(new UdpSendTask(request)) : null;
    }

    /**
     * Interrupts in-flight sends and blocks the caller for up to 3 seconds.
     */
    public void stop() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class UdpSendTask implements Callable {
        ReportMessage request;

        @Override
        public Object call() throws Exception {
            return dispatch();
        }

        public UdpSendTask(ReportMessage request) {
            this.request = request;
        }

        /**
         * UdpSender synchronizes on a static lock, so tasks on different threads still send one at
         * a time.
         */
        public Boolean dispatch() throws Exception {
            return UdpSender.send(request, charset);
        }
    }
}
