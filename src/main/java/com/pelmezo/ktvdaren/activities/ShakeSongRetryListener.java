/*
 * Click listener that asks the ShakeSongActivity to show its song page again through showSongPage.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ShakeSongRetryListener implements View.OnClickListener {

	final ShakeSongActivity activity;

	ShakeSongRetryListener(ShakeSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSongPage();
	}

}
