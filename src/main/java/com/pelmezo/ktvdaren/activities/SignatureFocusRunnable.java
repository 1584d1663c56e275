package com.pelmezo.ktvdaren.activities;

import android.view.inputmethod.InputMethodManager;

/**
 * Posting lets the input settle before showSoftInput; 1 is SHOW_IMPLICIT.
 */
class SignatureFocusRunnable implements Runnable {
	final SignatureFocusListener listener;

	SignatureFocusRunnable(
			SignatureFocusListener listener) {
		this.listener = listener;
	}

	public void run() {
		((InputMethodManager) this.listener.activity.getSystemService("input_method"))
				.showSoftInput(
						this.listener.activity.signatureEdit,
						1);
	}
}
