/*
 * Keeps the activity's keyword and search mode in step with the search box: new non-empty text
 * switches to keyword search (mode 3), and clearing the box returns to mode 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchTextWatcher5 implements TextWatcher {
	final KtvshopsActivity activity;
 
	SearchTextWatcher5(KtvshopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		Logger2.log("KtvshopsActivityLOG", "onTextChanged = " + s + "   start = "
				+ start + "   before = " + before + "   count = " + count);

		// The equals check means text equal to the stored keyword does nothing; activity.keyword
		// must be non-null here.
		if (s.length() > 0 && !activity.keyword.equals(s.toString())) {
			// 搜索模式
			Logger2.log("KtvshopsActivityLOG", "重新检索");

			activity.setSearchMode(3);

			activity.keyword = s.toString();

			if (activity.searchInput.hasFocus() == false) {
				activity.searchInput.setFocusable(true);
				activity.searchInput.requestFocus();
				activity.searchInput.requestFocusFromTouch();
			}
			// Puts the cursor after the last character, e.g. at position 3 for a three-letter
			// keyword.
			activity.searchInput.setSelection(activity.keyword.length());

		} else if (s.length() == 0 && before > 0 && count == 0) {
			// 历史提示模式
			Logger2.log("KtvshopsActivityLOG", "返回历史提示页面");
			// A delete that leaves the box empty returns to mode 1 and resets the keyword.
			activity.setSearchMode(1);
			activity.keyword = "";

		}
	}
 

	@Override
	public void afterTextChanged(Editable s) {

	}
 
}
