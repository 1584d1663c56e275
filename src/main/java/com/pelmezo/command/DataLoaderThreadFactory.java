/*
 * Names threads "AsyncDataLoaderThread #1", "#2" and onward; the AtomicInteger keeps the numbers
 * unique when threads are created concurrently.
 */
package com.pelmezo.command;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory for use by AsyncTaskRunner.
 */
final class DataLoaderThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable command) {
        return new Thread(command, "AsyncDataLoaderThread #" + counter.getAndIncrement());
    }
}
