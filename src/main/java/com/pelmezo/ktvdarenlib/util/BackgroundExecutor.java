/*
 * Runs submitted Runnables on one process-wide ThreadPoolExecutor built once from these static
 * fields, with threads made by NamedThreadFactory. The pool first fills 10 core threads, then
 * queues up to 10 tasks, then grows to 50 threads.
 */
package com.pelmezo.ktvdarenlib.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务执行器（线程池）
 * 
 */
public class BackgroundExecutor {

	private static int corePoolSize = 10;

	private static int maximumPoolSize = 50;

	private static int keepAliveTime = 10000;


	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
			10);

	private static ThreadFactory threadFactory = new NamedThreadFactory();


	/**
	 * keepAliveTime is read as seconds here. Once 50 threads are busy and the queue is full,
	 * execute throws RejectedExecutionException under the default policy.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, 
			maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, 
			workQueue, threadFactory);

	/**
	 * 在线程池中执行一个Runnable
	 */
	public static void execute(Runnable r) {
		executor.execute(r);
	}

}
