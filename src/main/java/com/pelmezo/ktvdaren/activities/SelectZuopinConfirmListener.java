/*
 * Click handler for the popup's confirm button. It always dismisses the popup; then, only for a
 * non-null work, it marks the work stopped in the activity and sends operation code 2 for it.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class SelectZuopinConfirmListener implements View.OnClickListener {

	final SelectZuopinAty activity;

	final AnimatedPopup dialog;

	final ZuopinEntity entity;

	SelectZuopinConfirmListener(SelectZuopinAty activity,
			AnimatedPopup dialog, ZuopinEntity entity) {
		this.activity = activity;
		this.dialog = dialog;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (entity != null) {
			activity.onSongStopped(entity);
			activity.sendSongOperation(2, entity);
		}
	}
}
