/*
 * Handles the reply to setting a security question on the account security screen. The progress
 * dialog is dismissed in every case. When the reply is non-null and parseResult returns 1, the
 * label, the stored secure data and the user info take the new question, and the current user is
 * saved.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class SecurityQuestionListener extends ApiRequest {

	final AccountSecureSettingsAty activity;
	/**
	 * The question that was sent, kept so it can be stored locally once the server accepts it.
	 */
	final String question;

	SecurityQuestionListener(AccountSecureSettingsAty activity, RequestSpec requestSpec, String question) {
		super(requestSpec);

		this.activity = activity;
		this.question = question;
	}

	@Override
	public void onSuccess(String response) {
		activity.dismissProgress();
		if (response != null) {
			int result = activity.parseResult(response);
			if (result == 1) {
				activity.showToast("设置密保问题成功");
				activity.secretQuestionLabel.setText("修改密保");
				activity.secureData.setIshasmibao(1);
				activity.secureData.setMibaoquestion(question);
				activity.userInfo.setHasSecretQues(true);
				AccountManager.getInstance().saveCurrentUser(activity);
			}
		}
	}

	@Override
	public void onError(VolleyError error) {
		activity.dismissProgress();
	}

}
