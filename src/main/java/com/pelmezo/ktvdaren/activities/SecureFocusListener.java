/*
 * On any focus change, whether focus is gained or lost, posts a ShowSoftInputRunnable2 built from
 * this listener to firstView's message queue. It therefore runs after the focus event returns.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.TextView;

class SecureFocusListener implements View.OnFocusChangeListener {

	final AccountSecureSettingsAty activity;
	final TextView firstView;
	final TextView secondView;
	
	SecureFocusListener(AccountSecureSettingsAty activity,
			TextView firstView,
			TextView secondView) {
		this.activity = activity;
		this.firstView = firstView;
		this.secondView = secondView;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
			// hasFocus is not checked.
			firstView.post(new ShowSoftInputRunnable2(this));
	}

}
