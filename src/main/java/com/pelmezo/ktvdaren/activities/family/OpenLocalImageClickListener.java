/*
 * Starts the system content picker for any image type on behalf of the family album screen, then
 * closes the popup that offered the choice.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

/**
 * Opens the system picker for a local image; request code 19 hands the picked image to the
 * cropping in BasicPhotoActivity.
 */
class OpenLocalImageClickListener implements View.OnClickListener {

	final FamilyAlbumAty activity;
	final AnimatedPopup popup;

	OpenLocalImageClickListener(FamilyAlbumAty activity, AnimatedPopup popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The result returns to FamilyAlbumAty's onActivityResult under request code 19.
		activity.startActivityForResult(intent, 19);

		// The popup is optional: the picker starts either way, and only a given popup is closed.
		if (popup != null) {
			popup.close();
		}
	}
}
