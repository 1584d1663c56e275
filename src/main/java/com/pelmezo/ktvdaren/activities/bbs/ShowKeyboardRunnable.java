/*
 * Opens the soft keyboard for the content input with no flags. It skips silently when the input
 * method manager or the edit field is null.
 */
package com.pelmezo.ktvdaren.activities.bbs;

class ShowKeyboardRunnable implements Runnable {

	final BBSMessageActivity.ButtonClickListener parent;
	
	ShowKeyboardRunnable(BBSMessageActivity.ButtonClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.activity.inputMethodManager != null && parent.activity.contentEdit != null) {
			parent.activity.inputMethodManager.showSoftInput(parent.activity.contentEdit, 0);
		}
	}

}
