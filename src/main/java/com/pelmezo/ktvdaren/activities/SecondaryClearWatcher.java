/*
 * Keeps the password clear button in step with typing, visible when the field holds text and gone
 * when it is empty.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SecondaryClearWatcher implements TextWatcher {
	
	final LoginEntryActivity activity;
	
	
	SecondaryClearWatcher(LoginEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checked in onTextChanged rather than afterTextChanged; s already holds the new text
		// here.
		if (TextUtils.isEmpty(s)) {
			activity.deletePasswordButton.setVisibility(View.GONE);
		} else {
			activity.deletePasswordButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
