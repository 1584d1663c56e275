/*
 * Gives the search input focus and opens the soft keyboard for it, for posting once the pinyin tab
 * is first shown.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 搜索输入框获取焦点
 */
class SearchInputFocusRunnable implements
                               Runnable {

	final PinyinSearchTabActivity activity;

	SearchInputFocusRunnable(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger2.log("PinyinSearchTabActivityLOG", "初始拼音窗口选中，焦点获取");
		activity.searchInput.setFocusable(true);
		activity.searchInput.requestFocus();
		activity.searchInput.requestFocusFromTouch();
		// Focus is requested first because showSoftInput acts on the view that currently has
		// focus.
		activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
	}
}
