/*
 * Hides the soft keyboard of the conversation input field and records the keyboard as hidden.
 */
package com.pelmezo.ktvdaren.activities;

class HideKeyboardRunnable implements Runnable {

	final ConversationActivity activity;

	HideKeyboardRunnable(ConversationActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit
				.getWindowToken(), 0);
		activity.setKeyboardShown(false);
	}

}
