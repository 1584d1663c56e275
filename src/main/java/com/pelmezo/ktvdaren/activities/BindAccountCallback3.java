/*
 * OAuth bind task for the legacy-account binding screen. After the bind completes, it starts a
 * platform login with the activity's stored provider, openId and access token, and stores that
 * login task on the activity.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.OAuthBindTask;
import com.pelmezo.ktvdarenlib.model.SharePlatform;

class BindAccountCallback3 extends OAuthBindTask
{
    final BindLegacyAccountsAty activity;
    
    BindAccountCallback3(BindLegacyAccountsAty activity , SharePlatform platform, String accessToken, int expiresIn,
            String accessTokenSecret)
    {
        super(platform, accessToken, expiresIn, accessTokenSecret);
        this.activity = activity;
    }

    @Override
    public void onBindSuccess()
    {
        activity.dismissProgress();
        activity.showToast("绑定信息过期， 请重新登录");
        activity.finish();
    }

    @Override
    public void onBindError(String message, String name)
    {
        activity.dismissProgress();
        // A null message closes the progress dialog without showing a toast.
        if(message != null)
            activity.showToast(message);
    }

    @Override
    public void onBindComplete()
    {
        // The login task is kept in the activity's accountsClient and gets this bind task as its
        // parent, through which it reaches the activity.
        activity.accountsClient = new BindLoginCallback(this, activity, activity.oauthProvider, activity.openId, activity.accessToken);
        activity.accountsClient.login();
    }
}
