/*
 * Runs LoginFlow for an account chosen from the manage-accounts list. It drives
 * ManageUserAccountActivity's progress dialog and toasts from the login hooks, and it redraws the
 * account list after a successful login.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;

class AccountLoginTask extends LoginFlow {

    final ManageUserAccountActivity activity;
    
    AccountLoginTask(ManageUserAccountActivity activity, String username,
            String pwdStr) {
        super(username, pwdStr);
        this.activity = activity;
    }

    @Override
    protected void beforeLogin() {
        activity.showProgress("正在为您登录...");
    }

    @Override
    protected void onLoginFailure(String letters, String errMsg, int errCode) {
        activity.dismissProgress();
        // A null letters message means no toast is shown.
        if (letters != null) {
            activity.showToast(letters);
        }
        // Only error code -6 sends the user to the login screen. Every other failure just
        // dismisses the dialog and shows the toast.
        if (errCode == -6) {
            Intent loginIntent = new Intent(activity, LoginEntryActivity.class);
            activity.startActivity(loginIntent);//重新登录
        }
    }

    @Override
    protected void onLoginSuccess(LoginResultEntity result) {
        activity.dismissProgress();
        activity.showToast(AccountManager.getGreeting(false, result.usernick));
        // Redraws the rows so the list shows the newly logged-in session.
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
    
}
