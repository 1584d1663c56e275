/*
 * Main-thread callback that reports the recording limit through the listener's onLimitReached.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordLimitReached implements Runnable {
	final FileRecorder owner;
	
	NotifyRecordLimitReached(FileRecorder recorder) {
		this.owner = recorder;
	}
	
	@Override
	public void run() {
		owner.listener.onLimitReached();
	}
}
