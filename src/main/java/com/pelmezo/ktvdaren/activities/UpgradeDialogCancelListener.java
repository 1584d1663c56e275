/*
 * Cancel handler for the upgrade dialog built by UpdateCheckCallback; pressing it only dismisses
 * the dialog, so no download request is made.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.view.View;

class UpgradeDialogCancelListener implements View.OnClickListener {

	final Dialog upgradeDialog;
	final UpdateCheckCallback owner;

	UpgradeDialogCancelListener(UpdateCheckCallback callback,
			Dialog upgradeDialog) {
		owner = callback;
		this.upgradeDialog = upgradeDialog;

	}

	@Override
	public void onClick(View v) {
		upgradeDialog.dismiss();
	}

}
