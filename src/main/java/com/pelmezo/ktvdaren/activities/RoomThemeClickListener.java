/*
 * A click listener that calls downloadSelectedImage on its album activity, whichever view was
 * clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * "Set room theme": takes the chosen picture for the live room's theme.
 */
class RoomThemeClickListener implements View.OnClickListener {
	final PhotoAlbumAllActivity2 activity;

	RoomThemeClickListener(PhotoAlbumAllActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.downloadSelectedImage();
	}
}
