/*
 * AsyncTask base whose params, progress and result are all Object, with a launcher that runs the
 * task on the shared thread pool where it can.
 */
package com.pelmezo.ktvdaren.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class CompatAsyncTask extends AsyncTask<Object, Object, Object> {
	/**
	 * 并行执行，低版本系统使用 execute
	 *
	 * @param args
	 */
	@SuppressLint("NewApi")
	public void executeParallel(Object... args) {
		try {
			// From API 11, execute() runs tasks one after another, so the pool executor is chosen
			// explicitly. Any exception, such as starting a task twice, is only printed.
			if (Build.VERSION.SDK_INT >= 11) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
			} else {
				execute(args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
