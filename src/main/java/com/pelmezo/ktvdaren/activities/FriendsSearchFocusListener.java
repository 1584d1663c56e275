/*
 * A focus listener for the friends search screen that only logs each focus change under the
 * activity's log tag and changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class FriendsSearchFocusListener implements View.OnFocusChangeListener
{
	final MyFriendsSearchActivity activity;

	FriendsSearchFocusListener(final MyFriendsSearchActivity activity)
	{
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus)
	{
		Logger2.debug(activity.logTag, "焦点发生变化 fouch  = " + hasFocus);
	}
}
