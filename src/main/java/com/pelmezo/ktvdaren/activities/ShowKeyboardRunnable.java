/*
 * Asks the input method manager to show the soft keyboard for the listener's input view;
 * SHOW_IMPLICIT marks this as a request the user did not make directly.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final FocusScrollListener listener;

	ShowKeyboardRunnable(FocusScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
        final InputMethodManager inputMgr = (InputMethodManager) listener.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(listener.input, InputMethodManager.SHOW_IMPLICIT);
	}
}
