/*
 * A share listener that never intercepts a share. After a platform share, it shows a failure toast
 * pointing to the user's space whenever the result code is anything other than 200.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.util.ShareChannel;

class ShareResultCallback implements ShareDialog.ShareCallback {

	final MyFavorateActivity activity;
	
	ShareResultCallback(MyFavorateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean shouldInterceptShare(ShareChannel channel, int resultCode, int resultType) {
		return false;
	}

	@Override
	public void onPlatformShare(ShareChannel channel, int code, com.umeng.socialize.bean.SocializeEntity result) {
		if (code != 200) {
			activity.showToast("分享失败？试试打开Ta空间看看");
		}
	}

}
