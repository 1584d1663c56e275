/*
 * Adapts an OAuth binding task to ManageUserAccountActivity. Each of the three outcome hooks hides
 * the progress dialog, shows a toast and finishes the activity, so the screen closes whatever the
 * result.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.OAuthBindTask;
import com.pelmezo.ktvdarenlib.model.SharePlatform;

class AccountBindTask extends OAuthBindTask {

    final ManageUserAccountActivity activity;

    AccountBindTask(ManageUserAccountActivity activity, SharePlatform platformId, String platformUserId, int userId, String token) {
        super(platformId, platformUserId, userId, token);
        this.activity = activity;
    }

    @Override
    public void onBindSuccess() {
        activity.dismissProgress();
        activity.showToast("账户信息异常，绑定失败");
        activity.finish();
    }
    
    @Override
    public void onBindError(String message, String errMsg) {
        // Only the user-facing message is shown; errMsg is not used.
        activity.dismissProgress();
        activity.showToast(message);
        activity.finish();
    }

    @Override
    public void onBindComplete() {
        activity.dismissProgress();
        activity.showToast("绑定成功");
        activity.finish();
    }
}
