package com.pelmezo.ktvdarenlib.accounts;

import android.content.Context;

import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;

import java.util.List;

/**
 * Represents an asynchronous login task used to authenticate the user.
 * 
 */
public abstract class AccountLoginTask {
    public static final String TAG = AccountLoginTask.class.getSimpleName();

    Context context;
    SharePlatform platform;
    String openId;
    String credential;
    int previousUid; // before login

    private ApiRequest2<?> loginRequest;

    public AccountLoginTask(Context context, SharePlatform platform, String openId,
            String credential) {
        this.context = context;
        this.platform = platform;
        this.openId = openId;
        this.credential = credential;
    }

    public void login() {
        // Captured before the request so later code can tell whether the account changed.
        previousUid = AccountManager.getInstance().getCurrentUid(context);
        onLoginStart();
        String phoneInfo = PhoneInfoHelper.getPhoneInfoWithWifi(context, false);
        RequestSpec req = ApiRequests.authThirdParty(platform.getId(), openId, credential, phoneInfo);
        ThirdPartyLoginCallback callback = new ThirdPartyLoginCallback(this, req);
        // Errors are left to onLoginError instead of a toast.
        callback.setShowErrorToast(false);
        loginRequest = callback;
        loginRequest.dispatch(null);
    }

    /**
     * Sends a bind check for the current uid, which is 0 for a guest.
     */
    final void logout() {
        RequestSpec checkBind = ApiRequests.checkBind(AccountManager.getInstance()
                .getCurrentUid(context));
        new OAuthUpdateCallback(this, checkBind).dispatch(null);
    }

    /**
     * Runs logic to be executed before the asynchronous operation starts.
     */
    public abstract void onLoginStart();

    /**
     * Callback for successful login.
     * 
     * @param entity
     *            login result from the server
     */
    public abstract void onLoginSuccess(LoginResultEntity entity);

    public abstract void onPlatformLoginSuccess(SharePlatform platform, String openId, String code,
            LoginResultEntity entity);

    /**
     * Callback with the legacy accounts found for the third party account.
     * 
     * @param list
     */
    public abstract void onLegacyAccountsFound(SharePlatform platform, String openId, String code,
            List<BindLegacyAccountEntity> list);

    /**
     * Callback when errors occur during the login procedure.
     * 
     * @param hint
     * @param details
     */
    public abstract void onLoginError(String hint, String details);
}
