/*
 * Focus listener that only logs each focus change with its hasFocus value under the
 * FamilyAlbumActivity tag; it changes no state.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class FocusChangeLogger implements View.OnFocusChangeListener
{

	final FamilyAlbumActivity activity;

	FocusChangeLogger(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		Logger2.log("FamilyAlbumActivity", "焦点发生变化 fouch  = " + hasFocus);
	}
}
