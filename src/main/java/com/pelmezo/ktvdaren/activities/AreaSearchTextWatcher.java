/*
 * Watches the area search box and delays each search: a new non-empty keyword switches to the
 * result view and schedules the activity's delayedTask 200 ms later. Clearing the box switches
 * back to the full list, empties the keyword and schedules the same task. The keyword, the adapter
 * switching and the handler all live on the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class AreaSearchTextWatcher implements TextWatcher {
		
	final AreaSearchActivity activity;
	
	AreaSearchTextWatcher(AreaSearchActivity activity) {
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
		Log.d(activity.logTag, "onTextChanged = " + s + "   start = " + start + "   before = " + before + "   count = " + count);
		// keyword must be non-null here; re-typing the same text fails the equals check and
		// schedules nothing.
		if(s.length() > 0 && !activity.keyword.equals(s.toString())) {// 重新检索
			Log.d(activity.logTag, "重新检索");
			activity.switchAdapter(1);
			activity.keyword = s.toString();
			if(!activity.searchEdit.hasFocus()) {
                activity.searchEdit.setFocusable(true);
                activity.searchEdit.requestFocus();
                activity.searchEdit.requestFocusFromTouch();
            }
            activity.searchEdit.setSelection(activity.keyword.length());
			// Removing before posting restarts the 200 ms delay, so typing "a" then "ab" within
			// 200 ms runs one search, for "ab".
			activity.handler.removeCallbacks(activity.delayedTask);
			activity.handler.postDelayed(activity.delayedTask, 200);
		} else if(s.length() == 0 && before > 0 && count == 0) {// 返回所有地区页面
			Log.d(activity.logTag, "返回所有地区页面");
			activity.switchAdapter(0);
			activity.keyword = "";
			activity.handler.removeCallbacks(activity.delayedTask);
			activity.handler.postDelayed(activity.delayedTask, 200);
		}
	}
}
