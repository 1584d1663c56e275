/*
 * When the nickname field gains focus, posts a runnable to the field's message queue that opens
 * the soft keyboard; losing focus does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.EditText;

class NicknameFocusListener implements View.OnFocusChangeListener {
	final UserInfoSettingAty activity;
	final EditText nicknameField;

	NicknameFocusListener(UserInfoSettingAty aty, EditText text) {
		this.activity = aty;
		this.nicknameField = text;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			this.nicknameField
					.post(new NicknameFocusRunnable(this));
	}
}
