/*
 * Hides the soft keyboard for the public chat input. When clearFocus is set, it also shows the
 * user card dialog again if the dialog exists and is hidden.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

class ListHideKeyboardTask implements Runnable {

	final LivePublicChatFragment owner;
	final boolean clearFocus;
	
	ListHideKeyboardTask(LivePublicChatFragment owner, boolean clearFocus) {
		this.owner = owner;
		this.clearFocus = clearFocus;
	}

	public void run() {
		owner.inputMethodManager.hideSoftInputFromWindow(owner.inputEdit.getWindowToken(), 0);
		if (clearFocus && owner.userCardDialog != null && !owner.userCardDialog.isShowing()) {
			owner.userCardDialog.show();
        }
	}
}
