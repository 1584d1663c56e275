/*
 * Names HttpDispatcher threads "AsyncHttpExecuteThread #1", "#2" and onward; the AtomicInteger
 * keeps concurrent thread creation from repeating a number.
 */
package com.pelmezo.command;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * thread factory for executing http requests
 */
final class HttpThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable command) {
        return new Thread(command, "AsyncHttpExecuteThread #" + counter.getAndIncrement());
    }
}
