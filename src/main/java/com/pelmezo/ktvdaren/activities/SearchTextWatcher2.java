/*
 * Watches the chorus search field. Each edit made while the group's clearingSearch flag is false
 * resets searchState to 0 and restores the go icon on the search button.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdaren.R;

class SearchTextWatcher2 implements TextWatcher {
	final ChorusActivityGroup activity;

	SearchTextWatcher2(ChorusActivityGroup activity){
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// While clearingSearch is true the edit is ignored entirely, including the empty-field
		// handling below.
		if (!activity.clearingSearch) {
			activity.searchState = 0;
			activity.searchButton.setBackgroundResource(R.drawable.diange_searchbar_go);
			
			String searchStr = s.toString();
			// An emptied field makes the current chorus tab call endSearch; other activity types
			// are left alone.
			if (searchStr.equals("")) {
				// The tab is looked up by the group's current key, so only the tab currently shown
				// ends its search.
				Activity act = activity.getTopActivity(activity.getCurrentKey());
				if (act instanceof ChorusRequestActivity) {
					((ChorusRequestActivity) act).endSearch();
				} else if (act instanceof ChorusInvitedActivity) {
					((ChorusInvitedActivity) act).endSearch();
				} else if (act instanceof ChorusRequestHotActivity) {
					((ChorusRequestHotActivity) act).endSearch();
				}
			}
		}
	}
}
