/*
 * Shows the password clear button only while the password field has focus and holds text; losing
 * focus or emptying the field hides it.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;

class SecondaryClearFocusListener implements View.OnFocusChangeListener {
	final LoginEntryActivity activity;

	
	SecondaryClearFocusListener(LoginEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !TextUtils.isEmpty(activity.passwordEdit.getText())) {
			activity.deletePasswordButton.setVisibility(View.VISIBLE);
		} else {
			activity.deletePasswordButton.setVisibility(View.GONE);
		}
	}
}
