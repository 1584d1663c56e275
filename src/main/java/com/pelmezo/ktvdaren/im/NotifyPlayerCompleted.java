/*
 * Main-thread callback that reports finished playback through onCompleted with the player's
 * session id.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerCompleted implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerCompleted(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onCompleted(owner.sessionId);
	}
}
