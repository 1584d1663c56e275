/*
 * Click handler for the confirm button that runs the owner's onApply hook first and then closes
 * the window if it is still showing.
 */
package com.pelmezo.ktvdaren.popup;

import android.view.View;

class ApplyConfirmListener implements View.OnClickListener {

	final FamilyApplyPopup owner;
	
	ApplyConfirmListener(FamilyApplyPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.onApply();
		if(this.owner.popupWindow.isShowing()){
			this.owner.popupWindow.dismiss();
		}
	}

}
