/*
 * Receives Umeng authorization callbacks for binding a platform account to userInfo. On completion
 * it keeps the progress dialog up with a new message and asks the activity to fetch the platform's
 * user info. On error or cancel it hides the dialog and shows a toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;

import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ThirdPartyAuthListener2 implements SocializeListeners.UMAuthListener {

    final ManageUserAccountActivity activity;
    final UserInfoEntity userInfo;

    ThirdPartyAuthListener2(ManageUserAccountActivity activity, UserInfoEntity userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        // No need to implement this method
    }

    @Override
    public void onError(SocializeException t, SHARE_MEDIA platform) {
        activity.dismissProgress();
        activity.showToast("授权错误");
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        // The dialog is not dismissed here, only given new text, because the fetch that follows is
        // still in progress.
        activity.showProgress("正在获取个人信息...");
        activity.fetchPlatformUserInfo(userInfo, platform);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        activity.dismissProgress();
        activity.showToast("授权已取消");
    }
}
