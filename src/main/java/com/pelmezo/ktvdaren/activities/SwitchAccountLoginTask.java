/*
 * Logs in with a stored username and password when switching to an account in
 * ManageUserAccountActivity. On success it greets the user by nickname and reports the account
 * through onClickItemSuccess. On any failure it sends the user to LoginEntryActivity with the
 * username preset.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;

class SwitchAccountLoginTask extends LoginFlow {

    final ManageUserAccountActivity activity;
    final UserInfoEntity userInfo;

    SwitchAccountLoginTask(ManageUserAccountActivity activity, String username, String password, UserInfoEntity userInfo) {
        super(username, password);
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    protected void beforeLogin() {
        activity.showProgress("正在为您登录...");

    }

    @Override
    protected void onLoginFailure(String letters, String errMsg, int errCode) {
        activity.dismissProgress();
        if (letters != null) {
            activity.showToast(letters);
        }

        // 重新登录
        Intent loginIntent = new Intent(activity, LoginEntryActivity.class);
        // Unlike AccountLoginTask, every failure code leads to the login screen. The screen opens
        // in login mode 1 and is started for a result with request code 1, so its reply returns to
        // the activity's onActivityResult with that code.
        loginIntent.putExtra(LoginEntryActivity.EXTRA_PRESET_USERNAME, userInfo.getUsername());
        loginIntent.putExtra(LoginEntryActivity.EXTRA_LOGIN_MODE, 1);
        activity.startActivityForResult(loginIntent, 1);
    }

    @Override
    protected void onLoginSuccess(LoginResultEntity result) {
        activity.dismissProgress();
        activity.showToast(AccountManager.getGreeting(false, result.usernick));
        activity.onClickItemSuccess(userInfo);
    }

}
