/*
 * Watches the search box. Typing a new non-empty text stores it, sets mode 1, keeps focus with the
 * cursor at the end, and schedules refreshTask 200 ms later. Clearing the box switches back to
 * mode 0 and schedules the same task.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class FriendsSearchTextWatcher implements TextWatcher
{
	final MyFriendsSearchActivity activity;

	FriendsSearchTextWatcher(final MyFriendsSearchActivity activity)
	{
		this.activity = activity;
	}

	public void afterTextChanged(Editable s)
	{

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Log.d(activity.logTag, "onTextChanged = " + s + "   start = " + start + "   before = " + before + "   count = " + count);

		// Text equal to the stored search text, such as "ab" reported again as "ab", triggers
		// nothing.
		if (s.length() > 0 && !activity.searchText.equals(s.toString()))
		{
			Log.d(activity.logTag, "重新检索");
			activity.mode = 1;
			activity.searchText = s.toString();
			if (!activity.searchInput.hasFocus())
			{
				activity.searchInput.setFocusable(true);
				activity.searchInput.requestFocus();
				activity.searchInput.requestFocusFromTouch();
			}
			activity.searchInput.setSelection(activity.searchText.length());

			// 延迟200毫秒后检索
			activity.mainHandler.removeCallbacks(activity.refreshTask);
			// Removing before reposting means quick typing runs only one search, for the last
			// text.
			activity.mainHandler.postDelayed(activity.refreshTask, 200);
		}
		else if (s.length() == 0 && before > 0 && count == 0)
		{
			Log.d(activity.logTag, "返回所有好友页面");
			activity.switchMode(0);
			activity.searchText = "";

			activity.mainHandler.removeCallbacks(activity.refreshTask);
			activity.mainHandler.postDelayed(activity.refreshTask, 200);
		}
	}
}
