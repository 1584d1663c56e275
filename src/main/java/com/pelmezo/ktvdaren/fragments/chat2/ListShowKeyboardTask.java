package com.pelmezo.ktvdaren.fragments.chat2;

/**
 * Asks for the keyboard only once the input field exists.
 */
class ListShowKeyboardTask implements Runnable {

	final LivePublicChatFragment owner;
	
	ListShowKeyboardTask(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	public void run() {
		if(owner.inputEdit != null) {
			// the result of the request is not used
            if (owner.inputMethodManager.showSoftInput(owner.inputEdit, 0)) {
            }
		}
	}
}
