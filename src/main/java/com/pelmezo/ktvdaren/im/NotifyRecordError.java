/*
 * Main-thread callback, posted when openForWrite fails, that calls the listener's onError with 0.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordError implements Runnable {
	final FileRecorder owner;
	
	NotifyRecordError(FileRecorder recorder) {
		this.owner = recorder;
	}
	
	@Override
	public void run() {
		owner.listener.onError(0);
	}
}
