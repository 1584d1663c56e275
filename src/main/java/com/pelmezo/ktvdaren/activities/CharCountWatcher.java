/*
 * Text watcher that shows, after each edit, how many of 30 characters are left in the publish
 * screen's count label.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;

class CharCountWatcher
		implements
			TextWatcher
{
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// For example, 12 characters typed shows 18, and text longer than 30 shows a negative
		// number.
		activity.inputCountText.setText((30 - s.length()) + "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	CharCountWatcher(RecordingPublishActivity activity)
	{
		this.activity = activity;
	}

	final RecordingPublishActivity activity;
}
