/*
 * Shows how many of the thirty signature characters remain after each edit, e.g. 12 typed
 * characters display 18; past the limit the count goes negative.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;

class SignatureTextWatcher implements TextWatcher {
	final UserInfoSettingAty activity;

	SignatureTextWatcher(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.activity.signatureCountText.setText(30 - s.length() + "");
	}
}
