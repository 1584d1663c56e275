/*
 * Asks the input method manager to show the soft keyboard for the listener's nickname field; the
 * flag 1 is InputMethodManager.SHOW_IMPLICIT.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class NicknameFocusRunnable implements Runnable {
	final NicknameFocusListener listener;

	NicknameFocusRunnable(NicknameFocusListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		((InputMethodManager) this.listener.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(this.listener.nicknameField,
						1);
	}
}
