/*
 * Logs each focus change of the view it is attached to, under the tag the search group's other
 * helpers use; it changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
	final SearchPersonAndSongActivityGroup activity;
	
	SearchFocusChangeListener(SearchPersonAndSongActivityGroup group) {
		activity = group;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logger2.log("BadgesActivityGroup", "焦点发生变化 fouch  = " + hasFocus);
	}
	
}
