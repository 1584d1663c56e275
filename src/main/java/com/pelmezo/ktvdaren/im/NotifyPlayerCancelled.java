/*
 * Main-thread callback that reports a cancelled playback as onStopped with the player's session
 * id.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerCancelled implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerCancelled(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onStopped(owner.sessionId);
	}
}
