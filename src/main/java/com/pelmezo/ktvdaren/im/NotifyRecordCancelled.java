/*
 * Main-thread callback that reports a cancelled recording through the recorder listener's
 * onCancelled.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordCancelled implements Runnable {
	final FileRecorder owner;
	
	NotifyRecordCancelled(FileRecorder recorder) {
		this.owner = recorder;
	}
	
	@Override
	public void run() {
		owner.listener.onCancelled();
	}
}
