/*
 * Main-thread callback that reports started playback through onStarted with the player's session
 * id.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerStarted implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerStarted(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onStarted(owner.sessionId);
	}
}
