/*
 * Sends a verification code request through SendCodeTask while driving the settings activity's
 * progress indicator: it is shown before sending and hidden on either outcome. Success opens a
 * dialog naming the email, which cannot be dismissed by tapping outside; failure shows the server
 * message as a toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.SendCodeTask;

class ValidationSendTask extends SendCodeTask {
	final AccountSecureSettingsAty activity;
	final String email;
	
	ValidationSendTask(AccountSecureSettingsAty activity, int codeType,
			int deviceType, String info, String captchaToken, String email) {
		super(codeType, deviceType, info, captchaToken);
		this.activity = activity;
		this.email = email;
	}

	@Override
	protected void beforeSend() {
		activity.showProgress("正在发送");
	}

	@Override
	protected void onSendSuccess(int code, String msg) {
		activity.dismissProgress();
        // The dialog's positive button is handled by VerifyLinkSentCallback, which reaches the
        // activity through this task.
        ConfirmPwDialog.ConfirmPwBuilder builder = new ConfirmPwDialog.ConfirmPwBuilder(activity, new VerifyLinkSentCallback(this));
        builder.setMessage("验证连接已发送到您的邮箱" + email + "，请查收。点击邮件中的连接即可完成验证").setPositiveText("已验证").setNegativeText("我知道了").setCancelOnOutside(false);
        builder.build().show();
	}

	@Override
	protected void onSendFailure(int code, String msg) {
		activity.dismissProgress();
        activity.showToast(msg);
	}

}
