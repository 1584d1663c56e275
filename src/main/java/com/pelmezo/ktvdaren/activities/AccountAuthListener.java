/*
 * Bridges a social-platform authorization back into the account security screen: success shows a
 * progress message and asks the activity to fetch that platform's profile for the stored entity,
 * while error and cancel each close the progress indicator and show a toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;

import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class AccountAuthListener implements SocializeListeners.UMAuthListener {
	final AccountSecureSettingsAty activity;
	final UserInfoEntity entity;

	AccountAuthListener(AccountSecureSettingsAty aty, UserInfoEntity entity) {
		this.activity = aty;
		this.entity = entity;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onError(SocializeException error, SHARE_MEDIA platform) {
		this.activity.dismissProgress();
		this.activity.showToast("授权错误");
	}

	/**
	 * The returned bundle is not read; only the platform is passed on, so the activity chooses
	 * which profile to fetch.
	 */
	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
		this.activity.showProgress("正在获取个人信息...");
		this.activity.fetchPlatformUserInfo(this.entity, platform);
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		this.activity.dismissProgress();
		this.activity.showToast("授权已取消");
	}
}
