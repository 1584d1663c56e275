/*
 * Keeps the register screen's password clear button in step with the password field: after each
 * edit the button shows only while the field has focus and holds text.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the password clear button while the focused password field holds text, the same rule
 * RegisterPasswordFocusListener applies on focus changes.
 */
class PasswordTextWatcher implements TextWatcher {
	final RegisterActivity activity;

	PasswordTextWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty treats null and zero-length alike, so emptying the field hides the
		// button even while the field is focused.
		if (activity.passwordInput.hasFocus() && !TextUtils.isEmpty(s))
			activity.passwordClearButton.setVisibility(View.VISIBLE);
		else
			activity.passwordClearButton.setVisibility(View.GONE);
	}
}
