/*
 * Click handler for the cancel button of a FamilyApplyPopup that closes the owner's window only
 * while it is showing.
 */
package com.pelmezo.ktvdaren.popup;

import android.view.View;

class ApplyCancelListener implements View.OnClickListener {
	final FamilyApplyPopup owner;

	ApplyCancelListener(FamilyApplyPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if(this.owner.popupWindow.isShowing()){
			this.owner.popupWindow.dismiss();
		}
	}

}
