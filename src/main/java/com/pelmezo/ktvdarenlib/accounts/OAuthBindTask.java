package com.pelmezo.ktvdarenlib.accounts;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

/**
 * Task for binding a open auth id to a KTV account.
 * 
 * 
 */
public abstract class OAuthBindTask {

    SharePlatform platform;
    String accountName;
    int userId;
    String authToken;

    private ApiRequest2<REntity<String>> bindRequest;

    public OAuthBindTask(SharePlatform platform, String accountName, int userId, String authToken) {
        this.platform = platform;
        this.accountName = accountName;
        this.userId = userId;
        this.authToken = authToken;
    }

    /**
     * The request is held in a field so it stays referenced while in flight.
     */
    public void execute() {
        RequestSpec req = ApiRequests
                .bindOpenId(userId, platform.getId(), accountName, authToken);
        bindRequest = new OAuthBindCallback(this, req);
        bindRequest.dispatch(null);
    }

    /**
     * Callback when the server returns result 0.
     */
    public abstract void onBindSuccess();

    /**
     * Callback when errors occur during the binding procedure.
     * 
     * @param hint
     *            指示语
     * @param details
     *            详细信息
     */
    public abstract void onBindError(String hint, String details);

    public abstract void onBindComplete();
}
