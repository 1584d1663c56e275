/*
 * Handles the server's answer to a third-party platform login for AccountLoginTask. A code other
 * than 1, or an unlisted result, becomes onLoginError. Result 1 logs in to an existing account,
 * result 2 returns legacy accounts for binding, and result 4 completes a login bound with
 * registration. Paths 1 and 4 both store the login result together with a one-entry OAuth list
 * built from presenter.openId and the platform id, then broadcast the change using
 * presenter.previousUid.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方登陆验证用户回调
 */
class ThirdPartyLoginCallback extends ApiRequest2<REntity<String>> {

    final AccountLoginTask presenter;

    ThirdPartyLoginCallback(AccountLoginTask presenter, RequestSpec spec) {
        super(spec);
        this.presenter = presenter;
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        presenter.onLoginError("登录失败，请稍候再试",
                "volley err: " + (error==null ? "" : error.getMessage()));
        // Network failures here are logged at debug level, not as errors.
        AppLog.debug("login", "第三方登录失败， volley err: " + (error==null ? "" : error.getMessage()));
    }

    @Override
    public void handleSuccess(REntity<String> rentity) {
        int code = rentity.getCode();
        int result = rentity.getResult();
        // data is a raw JSON string whose shape depends on result: an object for results 1 and 4,
        // an array for result 2. The matching helper parses it.
        String data = rentity.getData();

        Logger2.debug(AccountLoginTask.TAG, "code = " + code + ", result = " + result + ", data = " + data);

        if (code != 1) {
            presenter.onLoginError("登录失败，请稍后再试", "code = " + code);
            AppLog.debug("login", "第三方登录失败，code == " + code);
            return;
        }

        switch (result) {
            case 1: // existing account
                parseNormalLoginResult(data);
                break;
            case 2: // legacy accounts need binding
                parseAccountList(data);
                break;
            case 4: // bound with registration
                parseBindUserWithReg(data);
                break;
            default:
                presenter.onLoginError("登录失败，请稍后再试", "code = " + code + ", result = " + result);
                AppLog.debug("login", "第三方登录失败， result == " + result);
                break;
        }
    }

    private void parseAccountList(String data) {
        // A null list and an empty list are both treated as failures, since there is no account to
        // offer for binding.
        List<BindLegacyAccountEntity> legacyAccounts = JSON.parseArray(data, BindLegacyAccountEntity.class);

        if (legacyAccounts == null || legacyAccounts.size() == 0) {
            presenter.onLoginError("获取账户信息失败，请稍后再试", "code = 1, result = 2, but failed to parse account list");
            AppLog.debug("login", "第三方登录失败， code = 1, result  = 2, but failed to parse account list");
            return;
        }

        // Nothing is stored and no broadcast is sent on this path. The platform, openId and
        // credential go back to the presenter together with the parsed list.
        presenter.onLegacyAccountsFound(presenter.platform, presenter.openId, presenter.credential, legacyAccounts);
    }

    private void parseNormalLoginResult(String data) {
        LoginResultEntity loginResultEntity = JSON.parseObject(data, LoginResultEntity.class);
        if (loginResultEntity == null) {
            presenter.onLoginError("登录失败，请稍后再试", "code = 1, result = 1, but failed to parse login result");
            AppLog.debug("login", "第三方登录失败，code = 1, result = 1, 但data为null");
            return;
        }

        // Seconds since the epoch, the same unit PasswordLoginCallback uses.
        loginResultEntity.refresh_date = System.currentTimeMillis() / 1000;

        // Pairs the new userid with this login's openId and platform id, giving updateAccount a
        // list with one element.
        OAuthInfoEntity oauthInfo = new OAuthInfoEntity(loginResultEntity.userid,
                presenter.openId, presenter.platform.getId());
        List<OAuthInfoEntity> oauthList = new ArrayList<>();
        oauthList.add(oauthInfo);

        AccountManager.getInstance().updateAccount(presenter.context, loginResultEntity.userid,
                loginResultEntity, oauthList, null);

        // The order is: store the new account, call presenter.logout(), report success, then
        // broadcast with previousUid.
        presenter.logout();
        presenter.onLoginSuccess(loginResultEntity);
        AccountManager.sendAccountChangedBroadcast(presenter.previousUid);
    }

    private void parseBindUserWithReg(String data) {
        LoginResultEntity loginResultEntity = JSON.parseObject(data, LoginResultEntity.class);
        if (loginResultEntity == null) {
            presenter.onLoginError("登录失败，请稍后再试", "code = 1, result = 4, but failed to parse login result");
            AppLog.debug("login", "第三方登录失败， code == 1, result = 4, but failed to parse login result");
            return;
        }

        OAuthInfoEntity oauthInfo = new OAuthInfoEntity(loginResultEntity.userid,
                presenter.openId, presenter.platform.getId());
        List<OAuthInfoEntity> oauthList = new ArrayList<>();
        oauthList.add(oauthInfo);

        // Stores the account the same way as result 1, but does not call presenter.logout(). The
        // caller hears through onPlatformLoginSuccess, which also receives the platform, openId
        // and credential.
        loginResultEntity.refresh_date = System.currentTimeMillis() / 1000;
        AccountManager.getInstance().updateAccount(presenter.context, loginResultEntity.userid,
                loginResultEntity, oauthList, null);

        presenter.onPlatformLoginSuccess(presenter.platform, presenter.openId, presenter.credential,
                loginResultEntity);

        AccountManager.sendAccountChangedBroadcast(presenter.previousUid);
    }
}
