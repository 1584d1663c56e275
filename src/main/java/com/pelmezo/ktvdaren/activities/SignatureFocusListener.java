/*
 * Posts a keyboard-showing runnable to the signature field on every focus change, gained or lost,
 * since hasFocus is not checked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class SignatureFocusListener implements View.OnFocusChangeListener {
	final UserInfoSettingAty activity;

	SignatureFocusListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.activity.signatureEdit
				.post(new SignatureFocusRunnable(this));
	}
}
