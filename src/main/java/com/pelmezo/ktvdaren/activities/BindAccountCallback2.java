/*
 * Receives the outcomes of an OAuth bind, started with a platform, account id, user id and
 * password, and reports each one to the settings screen. Every callback dismisses the progress and
 * shows a toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.OAuthBindTask;
import com.pelmezo.ktvdarenlib.model.SharePlatform;

class BindAccountCallback2 extends OAuthBindTask {
    final AccountSecureSettingsAty activity;
    BindAccountCallback2(AccountSecureSettingsAty activity, SharePlatform accountType, String accountId, int userId,
                         String password) {
        super(accountType, accountId, userId, password);
        this.activity = activity;
    }

    @Override
    public void onBindSuccess() {
        activity.dismissProgress();
        activity.showToast("账户信息异常，绑定失败");
    }

    @Override
    public void onBindError(String msg, String cachedData) {
        activity.dismissProgress();
        activity.showToast(msg);
    }

    @Override
    public void onBindComplete() {
        activity.dismissProgress();
        activity.showToast("绑定成功");
        // Only on completion is the shared progressHelper also hidden, after a 500 ms delay.
        activity.progressHelper.hideDelayed(500L);
    }
}
