/*
 * Receives a platform's user data from the social SDK and routes it to the matching handler on
 * AccountSecureSettingsAty. onComplete always dismisses the progress first. With status 200 and a
 * non-null map, it passes the map and the stored user info to the QQ or Sina handler and ignores
 * other platforms. In every other case it logs the status and shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class ShareLoginListener implements SocializeListeners.UMDataListener {
    final AccountSecureSettingsAty activity;
    final SHARE_MEDIA platform;
    final UserInfoEntity userInfo;

    ShareLoginListener(AccountSecureSettingsAty activity, SHARE_MEDIA platform, UserInfoEntity userInfo) {
        this.activity = activity;
        this.platform = platform;
        this.userInfo = userInfo;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int status, Map<String, Object> map) {
        activity.dismissProgress();
        if (status == 200 && map != null) {
            switch (platform) {
                case QQ:
                    activity.handleQQThirdInfo(userInfo, map);
                    break;
                case SINA:
                    activity.handleSinaLoginBack(userInfo, map);
                    break;
                default:
                    break;
            }
        } else {
            Logger2.log("AccountSecureSettingsAty", "发生错误：" + status);
            activity.showToast("获取信息失败,请稍后再试");
        }
    }
}
