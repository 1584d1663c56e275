package com.pelmezo.ktvdaren.activities;

import android.view.KeyEvent;
import android.view.View;

class SearchEnterKeyListener2 implements View.OnKeyListener {

	final AccountSearchTabActivity activity;
	
	
	SearchEnterKeyListener2(AccountSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent evt) {
		// Returns false so the key still reaches the view's default handling; with no action
		// check, both key down and key up trigger it.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			activity.takePendingRunnable();
		}
		return false;
	}
}
