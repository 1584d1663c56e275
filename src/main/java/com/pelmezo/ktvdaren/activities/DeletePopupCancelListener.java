/*
 * Cancel button of the per-song delete popup: closes the popup and has the works list activity
 * show the owner's song in its playing state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DeletePopupCancelListener implements View.OnClickListener {

	final ZuopinItemClickListener owner;

	final AnimatedPopup dialog;

	DeletePopupCancelListener(ZuopinItemClickListener owner, AnimatedPopup dialog) {
        this.owner = owner;
		this.dialog = dialog;
	}

    @Override
	public void onClick(View v) {
		dialog.dismiss();
		owner.activity.showPlayingState(owner.entity);
	}
}
