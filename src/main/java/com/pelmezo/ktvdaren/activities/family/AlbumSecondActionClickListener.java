/*
 * Click handler that sends every click to FamilyAlbumAty.handleBack; the clicked view itself is
 * ignored.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

class AlbumSecondActionClickListener  implements View.OnClickListener {
	
	final FamilyAlbumAty activity;

	AlbumSecondActionClickListener(FamilyAlbumAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleBack();
	}
	
}
