/*
 * Focuses the group's search box and shows the soft keyboard, but does nothing until both the
 * input method manager and the search box have been set on the group.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.Logger2;

class ShowKeyboardRunnable2 implements Runnable {
	final SearchPersonAndSongActivityGroup activity;
	
	ShowKeyboardRunnable2(SearchPersonAndSongActivityGroup group) {
		activity = group;
	}

	@Override
	public void run() {
		if (activity.inputMethodManager != null && activity.searchEditText != null) {
			Logger2.log("BadgesActivityGroup", "初始拼音窗口选中，焦点获取");
			activity.searchEditText.setFocusable(true);
			activity.searchEditText.requestFocus();
			activity.searchEditText.requestFocusFromTouch();
			activity.inputMethodManager.showSoftInput(activity.searchEditText, 0);
		}
	}

}
