/*
 * Uses the owner's InputMethodManager; SHOW_IMPLICIT marks the request as not explicitly asked for
 * by the user, so the system may decline to show the keyboard.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the field and opens the soft keyboard on it.
 */
class KeyboardShowRunnable implements Runnable {
	final IntegralReciveDetailAty owner;
	final EditText editText;

	KeyboardShowRunnable(IntegralReciveDetailAty activity, EditText editText) {
		this.owner = activity;
		this.editText = editText;
	}

	@Override
	public void run() {
		editText.requestFocus();
		owner.inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
