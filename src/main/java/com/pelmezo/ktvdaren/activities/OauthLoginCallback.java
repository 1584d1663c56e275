/*
 * Handles the outcome of a third-party account login for the login screen. The success, error and
 * legacy-account callbacks dismiss the progress dialog and record an analytics event. A success
 * greets the user and closes the screen. An error toasts the message and logs the debug text when
 * they are present. Found legacy accounts open BindLegacyAccountsAty for a result. A new platform
 * user instead starts the screen's NewUserRegisterTask.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountLoginTask;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class OauthLoginCallback extends AccountLoginTask {

	final LoginEntryActivity activity;
	final String registrationOpenId;
	final String accessToken;
	OauthLoginCallback(LoginEntryActivity activity, Context ctx, SharePlatform platform,
			String openId, String secuData, String registrationOpenId, String accessToken) {
		super(ctx, platform, openId, secuData);
		this.activity = activity;
		this.registrationOpenId = registrationOpenId;
		this.accessToken = accessToken;
	}
	
	@Override
	public void onLoginStart() {
	}

	@Override
	public void onLegacyAccountsFound(SharePlatform platform, String openId,
			String token, List<BindLegacyAccountEntity> al) {
		activity.dismissProgress();
		com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_login_need_to_bind_legacy_account");
		Intent intent = new Intent(activity,
				BindLegacyAccountsAty.class);
		intent.putExtra("openId", openId);
		intent.putExtra("accessToken", token);
		// The account list travels as one JSON string extra. The bind screen's result returns to
		// the login screen under REQUEST_BIND_LEGACY.
		intent.putExtra("accounts", com.alibaba.fastjson.JSON.toJSONString(al));
		intent.putExtra("oauthProvider", platform);
		activity.startActivityForResult(intent, LoginEntryActivity.REQUEST_BIND_LEGACY);

	}

	@Override
	public void onLoginSuccess(LoginResultEntity obj) {
		activity.dismissProgress();
		com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_login_ok");
		String msg = AccountManager.getGreeting(false, obj
				.usernick);
		activity.showToast(msg);
		activity.finish();
	}

	@Override
	public void onLoginError(String msg, String dbg) {
		activity.dismissProgress();
		com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_login_err");
		if (msg != null) {
			ToastUtils.showShort(activity, msg);
		}
		if (dbg != null) {
			Logger2.debug(TAG, dbg);
		}
	}

	@Override
	public void onPlatformLoginSuccess(SharePlatform platform, String openId,
			String code, LoginResultEntity obj) {
		com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_login_new_user");
		// The progress dialog is not dismissed here. The register task is an inner instance of the
		// login screen and uses the open id and token saved at construction, not the openId passed
		// to this callback.
		activity.new NewUserRegisterTask(registrationOpenId, accessToken, obj).start();
	}
}
