/*
 * Shows the soft keyboard implicitly for the focus listener's secondView, using the activity's
 * InputMethodManager.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable2 implements Runnable {

	final SecureFocusListener listener;

	ShowSoftInputRunnable2(SecureFocusListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(listener.secondView, InputMethodManager.SHOW_IMPLICIT);
	}
}
