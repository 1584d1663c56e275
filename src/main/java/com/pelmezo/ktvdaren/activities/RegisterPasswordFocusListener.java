/*
 * Shows the password clear button only while the password field has focus and holds text, and
 * hides it otherwise, mirroring RegisterFocusListener for the account field.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;

class RegisterPasswordFocusListener implements View.OnFocusChangeListener {
	final RegisterActivity activity;

	RegisterPasswordFocusListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !TextUtils.isEmpty(activity.passwordInput.getText()))
			activity.passwordClearButton.setVisibility(View.VISIBLE);
		else
			activity.passwordClearButton.setVisibility(View.GONE);
	}
}
