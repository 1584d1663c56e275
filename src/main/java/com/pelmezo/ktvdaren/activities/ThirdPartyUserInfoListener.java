/*
 * Receives the user profile fetched from a third-party platform after authorization and hands it
 * to the login screen's handleOauthUserInfo. On failure it dismisses the progress dialog and
 * toasts a retry message instead.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;
import java.util.Set;

class ThirdPartyUserInfoListener implements SocializeListeners.UMDataListener {
	
	final LoginEntryActivity activity;
	final SHARE_MEDIA platform;
	
	
	ThirdPartyUserInfoListener(LoginEntryActivity activity, SHARE_MEDIA platform) {
		this.activity = activity;
		this.platform = platform;
	}

	@Override
	public void onStart() {
		Logger2.info(LoginEntryActivity.TAG, "平台为：" + platform.toString() + "开始获取数据");
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		
		Logger2.info(LoginEntryActivity.TAG, "平台为：" + platform.toString() + "获取数据》》");
		// Anything other than status 200 with a map counts as failure, including status 200 with a
		// null map.
		if (status == 200 && info != null) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = info.keySet();
			// 只记录字段名，字段值可能含有授权凭据
			for (String key : keys) {
				sb.append(key + "\r\n");
			}
			Logger2.debug(LoginEntryActivity.TAG, "第三方平台登录字段" + sb.toString());
			// The full map, values included, goes to the login screen; only the key names are
			// logged above.
			activity.handleOauthUserInfo(platform, info);
		} else {
			activity.dismissProgress();
			Logger2.debug(LoginEntryActivity.TAG, "发生错误：" + status);
			activity.showToast("获取信息失败,请稍后再试");
			AppLog.debug("login", "获取QQ信息失败");
		}
	}
}
