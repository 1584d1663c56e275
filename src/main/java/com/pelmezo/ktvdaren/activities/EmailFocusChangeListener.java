/*
 * When the email field gains focus, posts a ShowSoftInputRunnable to the field so the keyboard is
 * requested after the focus change is processed; losing focus does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.EditText;

class EmailFocusChangeListener implements View.OnFocusChangeListener {
	final AccountSecureSettingsAty activity;
	final EditText emailInput;
	
	EmailFocusChangeListener(AccountSecureSettingsAty activity, EditText emailInput) {
		this.activity = activity;
		this.emailInput = emailInput;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			emailInput.post(new ShowSoftInputRunnable(this));
		}
	}
}
