/*
 * Focus listener for an input on the account security settings screen. When the input gains focus,
 * it posts a ShowKeyboardRunnable to the input's message queue, so it runs after the focus change
 * completes.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.EditText;

class FocusScrollListener
		implements
			View.OnFocusChangeListener
{
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus) {
			input.post(new ShowKeyboardRunnable(this));
		}
	}

	FocusScrollListener(AccountSecureSettingsAty activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	final AccountSecureSettingsAty activity;
	final EditText input;
}
