/*
 * Handles the verification-sent dialog: the positive button broadcasts the UPDATEGETKCOINS action
 * and hides the activity's progress helper after 500 ms; the negative button does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class VerifyLinkSentCallback implements ConfirmPwDialog.ConfirmPwListener {
	final ValidationSendTask task;
	
	VerifyLinkSentCallback(ValidationSendTask task) {
		this.task = task;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		task.activity.sendBroadcast(new Intent("UPDATEGETKCOINS"));
        task.activity.progressHelper.hideDelayed(500L);
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}
};
