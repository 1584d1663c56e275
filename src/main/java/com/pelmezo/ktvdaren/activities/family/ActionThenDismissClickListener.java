/*
 * Click handler that asks FamilyAlbumAty to show the create-album dialog and then closes the popup
 * it was built with; when that popup is null the click does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class ActionThenDismissClickListener implements View.OnClickListener {
	
	final FamilyAlbumAty activity;
	final AnimatedPopup popup;

	ActionThenDismissClickListener(FamilyAlbumAty activity, AnimatedPopup popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (popup != null) {
			activity.showCreateAlbumDialog();
			if (popup != null) {
				popup.close();
			}
		}
	}
	
}
