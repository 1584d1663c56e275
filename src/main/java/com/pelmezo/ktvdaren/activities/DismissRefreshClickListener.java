/*
 * Click listener that dismisses the popup and then asks the activity to delete the photo at its
 * currentItem index.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DismissRefreshClickListener implements View.OnClickListener {

	final NewPhotoAlbumActivity.ActionClickListener listener;

	final AnimatedPopup dialog;

	DismissRefreshClickListener(NewPhotoAlbumActivity.ActionClickListener listener, AnimatedPopup dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		listener.activity.deletePhoto(listener.activity.currentItem);
	}
}
