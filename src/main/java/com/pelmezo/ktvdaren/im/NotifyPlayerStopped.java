/*
 * Main-thread callback, posted from onStopped, that passes the player's session id to the
 * listener's onStopped.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerStopped implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerStopped(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onStopped(owner.sessionId);
	}
}
