/*
 * Shows the username clear button only while the username field has focus and holds text; losing
 * focus or emptying the field hides it.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;

class PrimaryClearFocusListener implements View.OnFocusChangeListener {
	
	final LoginEntryActivity activity;
	
	
	PrimaryClearFocusListener(LoginEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !TextUtils.isEmpty(activity.usernameEdit.getText())) {
			activity.deleteUsernameButton.setVisibility(View.VISIBLE);
		} else {
			activity.deleteUsernameButton.setVisibility(View.GONE);
		}
	}
}
