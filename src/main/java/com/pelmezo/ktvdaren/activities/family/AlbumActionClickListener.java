/*
 * Click handler that forwards every click to FamilyAlbumAty.applyAlbumCover; the clicked view is
 * not looked at.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

class AlbumActionClickListener implements View.OnClickListener {
	
	final FamilyAlbumAty activity;

	AlbumActionClickListener(FamilyAlbumAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.applyAlbumCover();
	}
	
}
