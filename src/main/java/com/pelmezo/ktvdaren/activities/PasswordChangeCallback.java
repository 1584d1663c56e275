package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class PasswordChangeCallback extends ApiRequest {
    final AccountSecureSettingsAty hostActivity;
    
    PasswordChangeCallback(AccountSecureSettingsAty aty, RequestSpec spec) {
        super(spec);
        hostActivity = aty;
    }

    @Override
    public void onSuccess(String content) {
        hostActivity.dismissProgress();
        // A return of 1 from changePassword means the change was accepted.
        if (hostActivity.changePassword(content) == 1) {
            hostActivity.showToast("密码修改成功!");
            // Clears the system password flags, then saves the settings and the current user so
            // the change persists.
            hostActivity.securityInfo.setSyspsw(null);
            hostActivity.securityInfo.setIssyspsw(0);
            hostActivity.saveSettings();
            hostActivity.passwordInfo.setPwd(null);
            hostActivity.passwordInfo.setIsInitialPwd(false);
            AccountManager.getInstance().saveCurrentUser(hostActivity);
        } else {
            hostActivity.showToast("密码修改失败T_T");
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Errors only dismiss the progress dialog and show no message.
        hostActivity.dismissProgress();
    }

}
