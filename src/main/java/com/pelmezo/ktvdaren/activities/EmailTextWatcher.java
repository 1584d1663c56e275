/*
 * Keeps the account field's clear button in step with its text as the user types.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the account (e-mail) clear button while the focused account field holds text, the same rule
 * RegisterFocusListener applies on focus changes.
 */
class EmailTextWatcher implements TextWatcher {
	final RegisterActivity activity;

	EmailTextWatcher(RegisterActivity activity) {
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
		// Both conditions are needed: an emptied field hides the button, and so does text set
		// while the field lacks focus.
		if (activity.accountInput.hasFocus() && !TextUtils.isEmpty(s))
			activity.accountClearButton.setVisibility(View.VISIBLE);
		else
			activity.accountClearButton.setVisibility(View.GONE);
	}
}
