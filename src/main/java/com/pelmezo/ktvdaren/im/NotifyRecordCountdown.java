/*
 * Main-thread callback that passes the seconds left, counting from 10 down to 1, to the recorder
 * listener's onCountdown.
 */
package com.pelmezo.ktvdaren.im;

class NotifyRecordCountdown implements Runnable {
	final FileRecorder owner;
	final int remaining;
	
	NotifyRecordCountdown(FileRecorder recorder, int remaining) {
		super();
		this.owner = recorder;
		this.remaining = remaining;
	}
	
	@Override
	public void run() {
		owner.listener.onCountdown(remaining);
	}
}
