/*
 * Runnable that hides the soft keyboard for the private chat input and, if asked, shows the user
 * info dialog again.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

class HideKeyboardTask implements Runnable {

	final LivePrivateChatFragment owner;
	final boolean clearFocus;
	
	HideKeyboardTask(LivePrivateChatFragment owner, boolean clearFocus) {
		this.owner = owner;
		this.clearFocus = clearFocus;
	}
	
	public void run() {
		owner.inputMethodManager.hideSoftInputFromWindow(owner.inputEdit.getWindowToken(), 0);
		// The dialog is shown only when clearFocus is set, the dialog exists, and it is not
		// already showing.
		if (clearFocus && owner.userInfoDialog != null && !owner.userInfoDialog.isShowing()) {
			owner.userInfoDialog.show();
		}
	}
}
