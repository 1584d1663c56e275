/*
 * Answers a confirm dialog about one account. The positive button starts connecting that account
 * to QQ through connectPlatform. The negative button takes no action here.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

class QqAuthOpenListener implements ConfirmPwDialog.ConfirmPwListener {

    final ManageUserAccountActivity activity;
    final UserInfoEntity userInfo;

    QqAuthOpenListener(ManageUserAccountActivity activity, UserInfoEntity userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.connectPlatform(userInfo, SHARE_MEDIA.QQ);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
    }
}
