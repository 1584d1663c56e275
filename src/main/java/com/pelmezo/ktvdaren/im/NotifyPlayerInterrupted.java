/*
 * Main-thread callback that reports an interrupted playback as onStopped with the player's session
 * id.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerInterrupted implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerInterrupted(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onStopped(owner.sessionId);
	}
}
