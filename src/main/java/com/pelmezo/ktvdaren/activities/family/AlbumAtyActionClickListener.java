/*
 * Click handler that forwards every click to FamilyAlbumAty.updateBottomBarState; the clicked view
 * itself plays no part.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

class AlbumAtyActionClickListener  implements View.OnClickListener {
	
	final FamilyAlbumAty activity;

	AlbumAtyActionClickListener(FamilyAlbumAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.updateBottomBarState();
	}
	
}
