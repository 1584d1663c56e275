/*
 * Switches the activity between search results (adapter 3) and the history page (adapter 1) as the
 * search box text changes; only onTextChanged acts.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdarenlib.util.Logger2;

//输入框输入文本时，监听输入
class SearchTextWatcher implements TextWatcher
{
	final FamilyAlbumActivity activity;

	SearchTextWatcher(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Logger2.log("FamilyAlbumActivity", "onTextChanged = " + s + "   start = " + start
				+ "   before = " + before + "   count = " + count);

		// A re-search needs non-empty text that differs from the stored searchText, so setting the
		// same string again does nothing; searchText must be non-null for equals.
		if (s.length() > 0 && !activity.searchText.equals(s.toString()))
		{
			Logger2.log("FamilyAlbumActivity", "重新检索");

			activity.onSearchTextChanged();
			activity.switchAdapter(3);
			activity.searchText = s.toString();

			if (!activity.searchEditText.hasFocus())
			{
				activity.searchEditText.setFocusable(true);
				activity.searchEditText.requestFocus();
				activity.searchEditText.requestFocusFromTouch();
			}

			// Places the cursor at the end, e.g. searchText "ab" puts it at index 2.
			activity.searchEditText.setSelection(activity.searchText.length());
		}
		else if (s.length() == 0 && before > 0 && count == 0)
		{
			// Only a deletion that empties the box reaches here: removing the last character "a"
			// gives length 0, before 1, count 0.
			Logger2.log("FamilyAlbumActivity", "返回历史提示页面");

			activity.onSearchTextChanged();
			activity.switchAdapter(1);
			activity.searchText = "";
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
