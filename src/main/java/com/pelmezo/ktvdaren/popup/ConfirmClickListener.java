/*
 * Passes the untrimmed text of the popup's name field to onSubmit, then closes the popup window if
 * it is still showing.
 */
package com.pelmezo.ktvdaren.popup;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	
	final FamilyCreatePopup popup;

	ConfirmClickListener(FamilyCreatePopup param) {
		super();
		this.popup = param;
	}

	@Override
	public void onClick(View v) {
		popup.onSubmit(popup.nameEdit.getText().toString());
		if(popup.popupWindow.isShowing()){
			popup.popupWindow.dismiss();
		}
	}

}
