/*
 * Reads the response to the password login that LoginFlow.startLogin sends, and passes it on to
 * the flow. On success it stores the account and moves on to fetchOAuthInfo. Every other outcome
 * becomes an onLoginFailure call that carries a hint for the user, a log message and an error
 * code.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.util.AppLog;

class PasswordLoginCallback extends ApiRequest2<REntity<LoginResultEntity>> {

    final LoginFlow flow;

    PasswordLoginCallback(LoginFlow flow, RequestSpec spec) {
        super(spec);
        this.flow = flow;
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        // A null error and a null message both become an empty string, so the log text never
        // contains "null".
        String errMsg = error==null ? "" : error.getMessage();
        if(errMsg == null) {
            errMsg = "";
        }
        flow.onLoginFailure("登录失败，请稍候再试", "volley err: " + errMsg, 0);
        AppLog.error("login", "使用用户名密码登录失败， volley err " + errMsg);
    }

    @Override
    public void handleSuccess(REntity<LoginResultEntity> rentity) {
        int code = rentity.getCode();
        int result = rentity.getResult();
        LoginResultEntity data = rentity.getData();

        // All three must hold: code 1, result 1 and a data body. For example, code 1 with result 0
        // falls through to the generic failure branch.
        if(code == 1 && result == 1 && data != null) {
            // Stored in whole seconds; for example, 5,500 ms becomes 5.
            data.refresh_date = System.currentTimeMillis() / 1000;
            AccountManager.getInstance().updateAccount(AppContextHolder.appContext,
                    data.userid, data, null, null);
            flow.fetchOAuthInfo(data);
        } else if(result == -6 || result == -7) {
            flow.onLoginFailure("登录失败，用户名或密码错误", "result = " + result, result);
        } else {
            flow.onLoginFailure("登录失败，请稍候再试", "code = " + code + ", result = " + result, result);
            AppLog.error("login", "使用用户名密码登录失败， " +
                    "code = " + code + ", result = " + result);
        }
    }
}
