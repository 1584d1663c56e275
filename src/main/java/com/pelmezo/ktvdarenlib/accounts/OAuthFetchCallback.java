/*
 * Handles the bind-check response for the user who has just logged in, and is the last step of the
 * LoginFlow chain. Both of its handlers call onLoginSuccess and then broadcast the account change
 * with flow.appId.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.List;

class OAuthFetchCallback extends ApiRequest2<REntity<List<OAuthInfoEntity>>> {

    final LoginFlow flow;
    final LoginResultEntity loginResult;

    OAuthFetchCallback(LoginFlow flow, RequestSpec spec, LoginResultEntity loginResult) {
        super(spec);
        this.flow = flow;
        this.loginResult = loginResult;
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        // A failed OAuth lookup does not fail the login: PasswordLoginCallback has already stored
        // the account, so success is still reported.
        flow.onLoginSuccess(loginResult);
        AccountManager.sendAccountChangedBroadcast(flow.appId);
    }

    @Override
    public void handleSuccess(REntity<List<OAuthInfoEntity>> rentity) {
        int code = rentity.getCode();
        List<OAuthInfoEntity> data = rentity.getData();

        // The OAuth list is stored, under the userid of its first entry, only when code is 1 and
        // the list has at least one entry. Otherwise nothing is written before success is
        // reported.
        if (code == 1 && data != null && data.size() > 0) {
            OAuthInfoEntity entity = data.get(0);
            AccountManager.getInstance().updateAccount(AppContextHolder.appContext,
                    entity.userid, null, data, null);

            Logger2.debug("SSLLogin", "oauth:" + entity.openid);
        }

        flow.onLoginSuccess(loginResult);
        AccountManager.sendAccountChangedBroadcast(flow.appId);
    }
}
