/*
 * Plays the tapped favourite song with the position shifted down by one, so tapping list row 1
 * plays song 0.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

class FavoriteSongItemClickListener implements AdapterView.OnItemClickListener
{
	final MyFavoratePlaySongActivity activity;

	FavoriteSongItemClickListener(final MyFavoratePlaySongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.playSongAt(position - 1);
	}
}
