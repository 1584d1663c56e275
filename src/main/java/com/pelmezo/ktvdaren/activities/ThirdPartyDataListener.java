/*
 * Receives the platform user info fetched after authorization. It always dismisses the progress
 * dialog first. A status of 200 with non-null info goes to onMqqOauthSucceed when the platform is
 * QQ; any other status, or null info, is logged and shown as a toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class ThirdPartyDataListener implements SocializeListeners.UMDataListener {

    final ManageUserAccountActivity activity;
    final SHARE_MEDIA platform;
    final UserInfoEntity userInfo;

    ThirdPartyDataListener(ManageUserAccountActivity activity, SHARE_MEDIA platform, UserInfoEntity userInfo) {
        this.activity = activity;
        this.platform = platform;
        this.userInfo = userInfo;
    }

    @Override
    public void onStart() {
        // No need to implement this listener
    }

    @Override
    public void onComplete(int status, Map<String, Object> info) {
        activity.dismissProgress();
        if (status == 200 && info != null) {
            switch (platform) {
            case QQ:
                activity.onMqqOauthSucceed(userInfo, info);
                break;
            // A good reply from any platform other than QQ is ignored and shows nothing.
            default:
                break;
            }
        } else {
            Logger2.log(BaseAty.TAG, "发生错误：" + status);
            activity.showToast("获取信息失败,请稍后再试");
        }
    }
}
