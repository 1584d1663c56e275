/*
 * Cancel handler for the install dialog built by UpdateCheckCallback; pressing it only dismisses
 * that dialog and leaves any file in the download directory untouched.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.view.View;

class UpdateDialogCancelListener implements View.OnClickListener {

	final Dialog dialog;
	final UpdateCheckCallback owner;

	UpdateDialogCancelListener(UpdateCheckCallback callback, Dialog dialog) {
		owner = callback;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

	}

}
