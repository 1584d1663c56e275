/*
 * Filters the recordings list as the search text changes, and shows the clear button only while
 * there is text. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

import com.pelmezo.ktvdaren.adapter.ZuopinListAdapter;

class SearchTextWatcher6 implements TextWatcher {

	final NewLuyinTabActivity activity;
	SearchTextWatcher6(NewLuyinTabActivity activity) {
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
		if(s.length() > 0) {
			activity.clearButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			activity.clearButton.setVisibility(View.INVISIBLE);
		}
		final ZuopinListAdapter adptr = activity.adapter;
		// The adapter may still be null; each change re-filters with the full current text, not
		// just the edit.
		if(adptr != null) {
			Filter filter = adptr.getFilter();
			if(filter != null) {
				filter.filter(s);
			}
		}
	}
	
}
