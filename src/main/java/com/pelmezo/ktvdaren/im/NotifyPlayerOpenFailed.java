/*
 * Main-thread callback that reports a failed open through onError with the player's session id.
 */
package com.pelmezo.ktvdaren.im;

class NotifyPlayerOpenFailed implements Runnable {
	final FilePlayer owner;
	
	NotifyPlayerOpenFailed(FilePlayer player) {
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.listener.onError(owner.sessionId);
	}
}
