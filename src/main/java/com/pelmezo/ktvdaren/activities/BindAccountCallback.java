package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.OAuthBindTask;
import com.pelmezo.ktvdarenlib.model.SharePlatform;

/**
 * Reports the outcome of an OAuth account binding to AccountSecureSettingsAty. Each of the three
 * callbacks dismisses the progress dialog and shows a toast. Only the completion callback also
 * schedules progressHelper to hide after 500 ms.
 */
class BindAccountCallback extends OAuthBindTask
{
    final AccountSecureSettingsAty activity;

    BindAccountCallback(AccountSecureSettingsAty activity, SharePlatform platform, String openId, int uid, String accessToken)
    {
        super(platform, openId, uid, accessToken);
        this.activity = activity;
    }

    @Override
    public void onBindSuccess()
    {
        // This path hides the loading dialog, like the failure and success paths.
        activity.dismissProgress();
        activity.showToast("账户信息异常，绑定失败");
    }

    @Override
    public void onBindError(String code, String description)
    {
        activity.dismissProgress();
        // The error code itself becomes the toast text; the description is not used.
        activity.showToast(code);
    }

    @Override
    public void onBindComplete()
    {
        activity.dismissProgress();
        activity.showToast("绑定成功");
        activity.progressHelper.hideDelayed(500L);
    }


}
