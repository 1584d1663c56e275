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
    	// Only the key-up of Enter triggers a search; every Enter is consumed and all other keys
    	// pass through.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
    		if (event.getAction() == KeyEvent.ACTION_UP) {
    			activity.submitSearch();
    		}
    		consumed = true;
    	}
		return consumed;
	}
	
}
