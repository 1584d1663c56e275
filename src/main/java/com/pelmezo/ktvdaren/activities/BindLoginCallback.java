/*
 * Account login task started after a bind completes; it drives the binding activity's progress
 * dialog and result. onLoginStart shows the progress text, and the success, error and
 * legacy-account callbacks close it. Only onLoginSuccess sets RESULT_OK and finishes the activity,
 * after a greeting toast built from the profile's nickname.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;

import com.pelmezo.ktvdarenlib.accounts.AccountLoginTask;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;

import java.util.List;

class BindLoginCallback extends AccountLoginTask {
    final BindAccountCallback3 parent;
    
    BindLoginCallback(BindAccountCallback3 parent, Context operation, SharePlatform socialMedia,
            String openId, String accessToken) {
        super(operation, socialMedia, openId, accessToken);
        this.parent = parent;
    }

    @Override
    public void onLegacyAccountsFound(SharePlatform platform, String openId,
            String accessToken, List<BindLegacyAccountEntity> account_infos) {
        // Found legacy accounts only close the progress dialog; the account list is not used here.
        parent.activity.dismissProgress();
    }

    /**
     * A platform login success needs no handling here; the activity changes only in
     * onLoginSuccess.
     */
    @Override
    public void onPlatformLoginSuccess(SharePlatform platform, String openId, String accessToken, LoginResultEntity result) {
    }

    @Override
    public void onLoginSuccess(LoginResultEntity profile) {
        parent.activity.dismissProgress();
        parent.activity.showToast(AccountManager.getGreeting(false, profile.usernick));
        // RESULT_OK is returned to the activity that started the binding screen once it finishes.
        parent.activity.setResult(Activity.RESULT_OK);
        parent.activity.finish();
    }

    @Override
    public void onLoginError(String error, String param) {
        parent.activity.dismissProgress();
        if(error != null)
            parent.activity.showToast(error);
    }

    @Override
    public void onLoginStart() {
        parent.activity.showProgress("绑定成功,继续登录...");
    }
}
