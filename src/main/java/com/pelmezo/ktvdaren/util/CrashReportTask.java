/*
 * Holds a thread id and an error so that CrashHandler.reportCrash can run later, either inline or
 * posted to the main looper.
 */
package com.pelmezo.ktvdaren.util;

class CrashReportTask implements Runnable {
	final CrashHandler crashHandler;
	final Throwable error;
	final long threadId;
	CrashReportTask(CrashHandler handler, long tid, Throwable error) {
		this.crashHandler = handler;
		this.threadId = tid;
		this.error = error;
	}
	
	@Override
	public void run() {
		crashHandler.reportCrash(threadId, error);
	}

}
