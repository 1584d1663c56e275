/*
 * Click handler that first dismisses the popup and then reports the stored work to the activity's
 * onSongPlayed, so the popup is already closed when the activity reacts.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class SelectZuopinCancelListener implements View.OnClickListener {

	final SelectZuopinAty activity;

	final AnimatedPopup dialog;

	final ZuopinEntity entity;

	SelectZuopinCancelListener(SelectZuopinAty activity,
			AnimatedPopup dialog, ZuopinEntity entity) {
		this.activity = activity;
		this.dialog = dialog;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.onSongPlayed(entity);
	}
}
