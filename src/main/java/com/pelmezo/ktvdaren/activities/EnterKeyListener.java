/*
 * Submits the chorus search when the Enter key is released; the key-down event is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	final ChorusActivityGroup activity;

	EnterKeyListener(ChorusActivityGroup activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.submitSearch();
			}
			break;
		}
		// Returning false lets the view still handle every key normally, Enter included.
		return false;
	}
}
