/*
 * Keeps the username clear button in step with typing: after each edit it is visible when the
 * field holds text and gone when it is empty.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class PrimaryClearWatcher implements TextWatcher {

	final LoginEntryActivity activity;
	
	
	PrimaryClearWatcher(LoginEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after the edit is applied, so s is the field's final text.
		if (TextUtils.isEmpty(s)) {
			activity.deleteUsernameButton.setVisibility(View.GONE);
		} else {
			activity.deleteUsernameButton.setVisibility(View.VISIBLE);
		}
	}
}
