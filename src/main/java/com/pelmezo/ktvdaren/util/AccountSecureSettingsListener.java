/*
 * Confirmation-dialog listener that opens the account security settings screen from the stored
 * context when the positive button is pressed. The negative button does nothing here, so closing
 * the dialog is left to the dialog itself.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.activities.AccountSecureSettingsAty;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

/**确认后跳转账户安全设置*/ 
final class AccountSecureSettingsListener implements ConfirmPwListener{
	
	final Context context ;
	AccountSecureSettingsListener(Context context){
		this.context = context;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog confirmPwDialog) {
		Intent intent = new Intent(context, AccountSecureSettingsAty.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onNegativeClick(ConfirmPwDialog confirmPwDialog) {
	}
}
