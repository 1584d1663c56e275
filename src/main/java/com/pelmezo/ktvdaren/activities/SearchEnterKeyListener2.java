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
		// Returns false so the key still reaches the view's default handling; only the key-up
		// of Enter triggers it.
		if (keyCode == KeyEvent.KEYCODE_ENTER && evt.getAction() == KeyEvent.ACTION_UP) {
			activity.submitSearch();
		}
		return false;
	}
}
