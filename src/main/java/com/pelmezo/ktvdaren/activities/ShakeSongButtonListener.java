/*
 * Click handler that loads the song list on the first tap, while songs is null, and afterwards
 * shows the next page.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ShakeSongButtonListener implements View.OnClickListener {
	final ShakeSongNewActivity activity;

	ShakeSongButtonListener(ShakeSongNewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.songs == null) {
			activity.loadSongList();
		} else {
			activity.showNextPage();
		}
	}
}
