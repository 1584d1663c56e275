/*
 * Runs a username and password login as a chain of two requests. startLogin saves the current uid
 * in appId, calls beforeLogin, then dispatches a login request that PasswordLoginCallback handles,
 * either reporting onLoginFailure or storing the account and calling fetchOAuthInfo.
 * OAuthFetchCallback then ends the chain with onLoginSuccess whether or not the OAuth lookup
 * worked. appId is package-visible so the callbacks can pass it to the account-changed broadcast.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

public abstract class LoginFlow {

    private String username, password;

    protected abstract void beforeLogin();
    protected abstract void onLoginSuccess(LoginResultEntity loginResultEntity);
    protected abstract void onLoginFailure(String hintMsg, String logMsg, int errCode);

    /* 从这里开始，只适用于内部实现 */

    private ApiRequest2<REntity<LoginResultEntity>> loginRequest;
    private ApiRequest2<REntity<List<OAuthInfoEntity>>> oauthRequest;
    int appId;

    public LoginFlow(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void startLogin() {
        // Read before any account is written, so it still holds the uid from before this login.
        appId = AccountManager.getInstance().getCurrentUid(AppContextHolder.appContext);

        beforeLogin();

        RequestSpec requestSpec = ApiRequests.simpleLogin(username, password);
        loginRequest = new PasswordLoginCallback(this, requestSpec);
        // Error toasts are turned off because handleError reports network failures through
        // onLoginFailure.
        loginRequest.setShowErrorToast(false);

        loginRequest.dispatch(null);
    }

    final void fetchOAuthInfo(LoginResultEntity loginResult) {
        RequestSpec requestSpec = ApiRequests.checkBind(loginResult.userid);
        oauthRequest = new OAuthFetchCallback(this, requestSpec, loginResult);
        oauthRequest.dispatch(null);
    }

    public void cancel() {
        if(loginRequest != null) {
            loginRequest.cancel();
        }
    }
}
