/*
 * Click handler that starts CameraActivity for a result under request code 20, the value that
 * result comes back under, and then closes the popup if one was given.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.activities.CameraActivity;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class OpenCameraClickListener implements View.OnClickListener {
	
	final FamilyAlbumAty activity;
	final AnimatedPopup popup;

	OpenCameraClickListener(FamilyAlbumAty activity, AnimatedPopup popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getBaseContext(),
				CameraActivity.class);
		activity.startActivityForResult(intent, 20);

		if (popup != null) {
			popup.close();
		}
	}
	
}
