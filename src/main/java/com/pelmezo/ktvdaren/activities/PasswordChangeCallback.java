/*
 * Handles the server answer to a password change for AccountSecureSettingsAty: the progress dialog
 * is dismissed in every case, and on acceptance the system password data and user password fields
 * are cleared and the current user is saved.
 */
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
        // A result of 1 means the change was accepted.
        if (hostActivity.parseResult(content) == 1) {
            hostActivity.showToast("密码修改成功!");
            // secureData is updated before applySecureData so that call works on the cleared
            // values.
            hostActivity.secureData.setSyspsw(null);
            hostActivity.secureData.setIssyspsw(0);
            hostActivity.applySecureData();
            hostActivity.userInfo.setPwd(null);
            hostActivity.userInfo.setIsInitialPwd(false);
            AccountManager.getInstance().saveCurrentUser(hostActivity);
        } else {
            hostActivity.showToast("密码修改失败T_T");
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Network errors show no toast.
        hostActivity.dismissProgress();
    }

}
