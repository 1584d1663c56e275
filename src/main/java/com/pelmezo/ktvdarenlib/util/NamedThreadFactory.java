/*
 * Names each pool thread with a fixed prefix and a counter that starts at 0. The counter is
 * atomic, so threads created at the same time get distinct numbers.
 */
package com.pelmezo.ktvdarenlib.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCount = new AtomicInteger();

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(r, "myThreadPool thread:" + threadCount.getAndIncrement());
	}
}
