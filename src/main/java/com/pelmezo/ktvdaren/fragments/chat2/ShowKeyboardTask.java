package com.pelmezo.ktvdaren.fragments.chat2;

/**
 * Requests the soft keyboard for the input field once it exists.
 */
class ShowKeyboardTask implements Runnable {

	final LivePrivateChatFragment owner;
	
	ShowKeyboardTask(LivePrivateChatFragment owner) {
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
