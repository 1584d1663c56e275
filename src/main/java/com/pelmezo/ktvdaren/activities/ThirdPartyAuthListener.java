/*
 * Receives the result of a third-party authorization on the login screen for QQ, Sina Weibo or
 * WeChat. On success it records a per-platform analytics event and continues with the screen's
 * doOauthLogin. Error and cancel both dismiss the progress dialog, toast a message, and record a
 * per-platform analytics event and debug log.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ThirdPartyAuthListener implements SocializeListeners.UMAuthListener {

	final LoginEntryActivity activity;

	ThirdPartyAuthListener(LoginEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		Logger2.info(LoginEntryActivity.TAG, "平台为：" + platform.toString() + "开始登陆了");
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		activity.dismissProgress();
		activity.showToast("授权错误");
		// Only QQ, SINA and WEIXIN have events; any other platform gets just the toast. WEIXIN
		// needs no break because it is the last case.
		switch (platform) {
		case QQ:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_auth_err");
			AppLog.debug("login", "QQ授权错误");
			break;
		case SINA:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "sina_oauth_auth_err");
			AppLog.debug("login", "新浪授权错误");
			break;
		case WEIXIN:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "weixin_oauth_auth_err");
			AppLog.debug("login", "微信授权错误");
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		Log.e(LoginEntryActivity.TAG, "平台为：" + platform.toString() + "成功了");
		switch (platform) {
		case QQ:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_auth_complete");
			break;
		case SINA:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "sina_oauth_auth_complete");
			break;
		case WEIXIN:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "weixin_oauth_auth_complete");
		}
		// Reached for every platform after its event. The progress dialog is left showing for the
		// login that follows.
		activity.doOauthLogin(platform);
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Logger2.info(LoginEntryActivity.TAG, "平台为：" + platform.toString());
		activity.dismissProgress();
		activity.showToast("授权已取消");
		switch (platform) {
		case QQ:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "oauth_auth_cancelled");
			AppLog.debug("login", "QQ授权被取消");
			break;
		case SINA:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "sina_oauth_auth_cancelled");
			AppLog.debug("login", "新浪授权被取消");
			break;
		case WEIXIN:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "weixin_oauth_auth_cancelled");
			AppLog.debug("login", "微信授权被取消");
		}
	}
}
