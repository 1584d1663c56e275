/*
 * Click handler that closes the popup it was built with, and does nothing when that popup is null;
 * the clicked view plays no part.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DismissPopupClickListener implements View.OnClickListener {

	final FamilyAlbumActivity.TopBarClickListener holder;
	final AnimatedPopup popup;

	DismissPopupClickListener(FamilyAlbumActivity.TopBarClickListener holder, AnimatedPopup popup) {
		this.holder = holder;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (popup != null) {
			popup.close();
		}
	}

}
