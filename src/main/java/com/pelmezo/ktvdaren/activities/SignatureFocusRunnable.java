/*
 * Requests the soft keyboard for the activity's signature field with SHOW_IMPLICIT, running from
 * that field's message queue after a focus change.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posting lets the input settle before showSoftInput.
 */
class SignatureFocusRunnable implements Runnable {
	final SignatureFocusListener listener;

	SignatureFocusRunnable(
			SignatureFocusListener listener) {
		this.listener = listener;
	}

	public void run() {
		((InputMethodManager) this.listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(
						this.listener.activity.signatureEdit,
						InputMethodManager.SHOW_IMPLICIT);
	}
}
