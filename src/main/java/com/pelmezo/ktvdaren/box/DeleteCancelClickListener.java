/*
 * Closes the delete confirmation popup that YiLuOptionListener opens, without sending anything to
 * the bridge's callback adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DeleteCancelClickListener implements View.OnClickListener {
	final YiLuOptionListener parent;
	final AnimatedPopup dialog;

	DeleteCancelClickListener(YiLuOptionListener parent, AnimatedPopup dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
