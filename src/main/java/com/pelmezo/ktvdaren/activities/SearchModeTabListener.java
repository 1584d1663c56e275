/*
 * Switches the search group between its two tabs: index 0 is the person search and index 1 the
 * song search. Each switch clears the text box, sets that tab's hint, calls switchTab with the
 * tab's code, restores the keyword saved for that tab, focuses the box and shows the soft
 * keyboard. Other indexes are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchModeTabListener implements TabLayout.OnItemClickListener {

	final SearchPersonAndSongActivityGroup activity;
	
	SearchModeTabListener(SearchPersonAndSongActivityGroup act) {
		activity = act;
	}
	
	@Override
	public void onItemClick(View view, int index) {
		switch (index) {
			case 0: {
				activity.currentTab = 0;
				// The text is cleared first so the other tab's query does not carry over; it is
				// refilled below only from this tab's own keyword.
				activity.searchEditText.setText("");
				activity.searchEditText.setHint(activity.getResources().getString(R.string.person_searchbar_string));
				activity.switchTab(20);
				Logger2.log("BadgesActivityGroup", "初始拼音窗口选中，焦点获取");
				activity.searchEditText.setFocusable(true);
				activity.searchEditText.requestFocus();
				activity.searchEditText.requestFocusFromTouch();
				// A saved keyword such as "abc" is put back with the cursor at index 3, after its
				// last character; null or empty leaves the box blank.
				if (activity.personKeyword != null && !activity.personKeyword.equals("")) {
					activity.searchEditText.setText(activity.personKeyword);
					activity.searchEditText.setSelection(activity.personKeyword.length());
				}
				
				// The manager is stored on the group, where ShowKeyboardRunnable2 needs it to be
				// non-null before it will act.
				activity.inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				activity.inputMethodManager.showSoftInput(activity.searchEditText, 0);
				break;
			}
			case 1:                                             
			{
				activity.currentTab = 1;
				activity.searchEditText.setText("");
				activity.searchEditText.setHint(activity.getResources().getString(R.string.song_searchbar_string));
				activity.switchTab(21);
				Logger2.log("BadgesActivityGroup", "初始拼音窗口选中，焦点获取");
				activity.searchEditText.setFocusable(true);
				activity.searchEditText.requestFocus();
				activity.searchEditText.requestFocusFromTouch();
				if (activity.songKeyword != null && !activity.songKeyword.equals("")) {
					activity.searchEditText.setText(activity.songKeyword);
					activity.searchEditText.setSelection(activity.songKeyword.length());
				}
				
				// Same as the person tab: the stored manager shows the keyboard for the focused
				// search box.
				activity.inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				activity.inputMethodManager.showSoftInput(activity.searchEditText, 0);
				break;
			}
		
		}
	}




}
