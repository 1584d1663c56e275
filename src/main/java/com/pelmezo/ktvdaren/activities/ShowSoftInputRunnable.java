/*
 * Asks the input method service to show the soft keyboard for the listener's email field with
 * SHOW_IMPLICIT, so the request counts as implicit rather than one the user explicitly made.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {
	final EmailFocusChangeListener focusListener;
	
	ShowSoftInputRunnable(EmailFocusChangeListener focusListener) {
		this.focusListener = focusListener;
	}

	@Override
	public void run() {
		((InputMethodManager) focusListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
	.showSoftInput(focusListener.emailInput, InputMethodManager.SHOW_IMPLICIT);
		
	}
}
