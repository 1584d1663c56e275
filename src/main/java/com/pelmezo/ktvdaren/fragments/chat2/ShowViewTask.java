/*
 * Runnable that makes the public chat fragment's bottom panel visible whenever it runs.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.view.View;

class ShowViewTask implements Runnable {

	final LivePublicChatFragment owner;
	
	ShowViewTask(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	public void run() { 
		owner.bottomPanel.setVisibility(View.VISIBLE);
	}
}
