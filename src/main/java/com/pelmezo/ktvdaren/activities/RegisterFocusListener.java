/*
 * Shows the account clear button only while the account field has focus and already holds text,
 * and hides it in every other case, including focus loss.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;

class RegisterFocusListener implements View.OnFocusChangeListener {
	final RegisterActivity activity;

	RegisterFocusListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !TextUtils.isEmpty(activity.accountInput.getText()))
			activity.accountClearButton.setVisibility(View.VISIBLE);
		else
			activity.accountClearButton.setVisibility(View.GONE);
	}
}
