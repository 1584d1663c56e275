/*
 * Shows the soft keyboard for the conversation input field and records the keyboard as shown.
 */
package com.pelmezo.ktvdaren.activities;

class ShowKeyboardRunnable3 implements Runnable {

	final ConversationActivity activity;

	ShowKeyboardRunnable3(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputMethodManager.showSoftInput(activity.inputEdit, 0);
		activity.setKeyboardShown(true);
	}

}
