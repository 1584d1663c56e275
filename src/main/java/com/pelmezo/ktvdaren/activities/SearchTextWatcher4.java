/*
 * Watches the member search box: it shows the clear button while there is text and, once armed,
 * switches the list to search mode and filters the search adapter with the new text.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

class SearchTextWatcher4 implements TextWatcher {

	final IMGroupMemberSearchActivity activity;

	SearchTextWatcher4(IMGroupMemberSearchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button stays in the layout while hidden, since INVISIBLE keeps its space.
		if (s.length() > 0) {
			activity.clearButton.setVisibility(View.VISIBLE);
		} else {
			activity.clearButton.setVisibility(View.INVISIBLE);
		}
		
		// When the flag is false, this change only sets it to true, so that one change is not
		// filtered and every later one is.
		if (activity.suppressTextChange) {
			IMGroupMemberSearchActivity.SearchResultAdapter tmpAda = activity.searchAdapter;
			if (tmpAda != null) {
				activity.setListMode(0);
				Filter tmpFil = tmpAda.getFilter();
				// With no adapter or no filter the text is not filtered at all.
				if (tmpFil != null) {
					tmpFil.filter(s);
				}
			}
		} else {
			activity.suppressTextChange = true;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
