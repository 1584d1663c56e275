package com.pelmezo.ktvdaren.activities;

import android.view.KeyEvent;
import android.view.View;

class SearchEnterKeyListener implements View.OnKeyListener {
	final SearchPersonAndSongActivityGroup activity;
	
	SearchEnterKeyListener(SearchPersonAndSongActivityGroup group) {
		activity = group;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
    	// Checks only the key code, so both key-down and key-up for Enter trigger a search; every
    	// Enter is consumed and all other keys pass through.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
    		activity.submitSearch();
    		consumed = true;
    	}
		return consumed;
	}
	
}
