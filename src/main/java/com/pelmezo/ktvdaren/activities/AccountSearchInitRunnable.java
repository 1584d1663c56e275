/*
 * Reads the activity's inputMethodManager and searchEdit fields when it runs, not when it is
 * built, so both must be set by then; if either is still null, the run does nothing.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * Posted once the search screen is laid out: gives the search box focus and opens the keyboard.
 */
class AccountSearchInitRunnable implements Runnable {
	final AccountSearchTabActivity activity;

	AccountSearchInitRunnable(AccountSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.inputMethodManager != null && activity.searchEdit != null) {
			activity.searchEdit.requestFocus();
			activity.inputMethodManager.showSoftInput(activity.searchEdit, 0);
		}
	}
}
