/*
 * Main-thread callback that reports a started recording through the listener's onStarted.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordStarted implements Runnable {
	final FileRecorder owner;
	
	NotifyRecordStarted(FileRecorder recorder) {
		this.owner = recorder;
	}
	
	@Override
	public void run() {
		owner.listener.onStarted();
	}
}
