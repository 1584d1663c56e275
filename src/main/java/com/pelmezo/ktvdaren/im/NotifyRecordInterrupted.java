/*
 * Main-thread callback that reports an interrupted recording through onCancelled, the same call a
 * cancel uses.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordInterrupted implements Runnable {
	final FileRecorder owner;
	
	NotifyRecordInterrupted(FileRecorder recorder) {
		this.owner = recorder;
	}
	
	@Override
	public void run() {
		owner.listener.onCancelled();
	}
}
