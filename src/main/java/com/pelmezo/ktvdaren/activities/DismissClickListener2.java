/*
 * Click listener that only dismisses the given popup. The action listener it holds is not used in
 * onClick.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DismissClickListener2 implements View.OnClickListener {

	final NewPhotoAlbumActivity.ActionClickListener listener;

	final AnimatedPopup dialog;

	DismissClickListener2(NewPhotoAlbumActivity.ActionClickListener listener, AnimatedPopup dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
