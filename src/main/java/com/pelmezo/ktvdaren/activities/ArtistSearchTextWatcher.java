/*
 * Watches the artist search input: new non-empty text shows tab 1 and reschedules the activity's
 * loader 200 ms later. Clearing the input resets searchText and shows tab 0 without scheduling a
 * search.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class ArtistSearchTextWatcher implements TextWatcher {
	final ArtistSearchActivity activity;
	
	ArtistSearchTextWatcher(ArtistSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("ArtistSearchTabActivityLOG", "onTextChanged = " + s + "   start = " + start + "   before = " + before + "   count = " + count);
		// searchText must be non-null; unchanged text schedules nothing.
		if(s.length() > 0 && !activity.searchText.equals(s.toString())) {// 重新检索
			Log.d("ArtistSearchTabActivityLOG", "重新检索");
			
			activity.showTab(1);
			activity.searchText = s.toString();
			
			if(!activity.searchInput.hasFocus()) {
                activity.searchInput.setFocusable(true);
                activity.searchInput.requestFocus();
                activity.searchInput.requestFocusFromTouch();
            }
            activity.searchInput.setSelection(activity.searchText.length());
			// Cancelling the pending loader first means a burst of keystrokes less than 200 ms
			// apart yields one search, for the last text.
			activity.handler.removeCallbacks(activity.loader);
			activity.handler.postDelayed(activity.loader, 200);
			
		} else if(s.length() == 0 && before > 0 && count == 0) {
			Log.d("ArtistSearchTabActivityLOG", "返回所有地区页面");
			
			activity.searchText = "";
			activity.showTab(0);
		}
	}
	
}
