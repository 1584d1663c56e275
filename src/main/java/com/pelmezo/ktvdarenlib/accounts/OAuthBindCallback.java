/*
 * Turns the server's reply to a bind request started by OAuthBindTask.execute into at most one of
 * the task's callbacks. The task's fields supply the platform, user id, account name and token.
 * When the bind succeeds and no token was sent, the new binding is also written into the current
 * user's saved account through AccountManager.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class OAuthBindCallback extends ApiRequest2<REntity<String>> {

    final OAuthBindTask bindTask;

    OAuthBindCallback(OAuthBindTask task, RequestSpec spec) {
        super(spec);
        bindTask = task;
    }

    @Override
    public void handleSuccess(REntity<String> entity) {
        if (entity.getCode() == 1) {
            switch (entity.getResult()) {
            case 0:
                bindTask.onBindSuccess();
                break;
            case 1: {
                // The binding is recorded locally only when no token was sent. The entry goes into
                // the cached current-user object and is persisted by saveCurrentUser, which
                // replaces the stored account that has the same uid. With no current user the save
                // is skipped, but onBindComplete still runs.
                if (bindTask.authToken == null) {
                    OAuthInfoEntity oAuthEntity = new OAuthInfoEntity(bindTask.userId,
                            bindTask.accountName, bindTask.platform.getId());
                    UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(
                            AppContextHolder.appContext);
                    if (userInfo != null) {
                        userInfo.addOrReplaceOAuth(oAuthEntity);
                        AccountManager.getInstance().saveCurrentUser(AppContextHolder.appContext);
                    }
                }

                bindTask.onBindComplete();
                break;
            }
            case 2:
                bindTask.onBindError("绑定失败，请稍后再试", "result = 2");
                break;
            case 3: {
                String desc = bindTask.platform.getDisplayName();
                bindTask.onBindError("此" + desc + "已绑定到另一个帐号，请您切换" + desc + "登录再试", null);
                break;
            }
            case 4: {
                bindTask.onBindError(
                        "此帐号已绑定其他的" + bindTask.platform.getDisplayName() + "，请选择另一个帐号绑定",
                        null);
                break;
            }
            // Any other result value calls none of the task's methods.
            default:
                break;
            }
        } else {
            // Any code other than 1 is reported as a failure with the code in the details,
            // whatever the result holds.
            bindTask.onBindError("绑定失败，请稍后重试", "code = " + entity.getCode());
        }
    }

    @Override
    public void handleError(VolleyError error, boolean isCommonError) {
        bindTask.onBindError("绑定失败，请稍后再试", "volley err:" + (error != null ? error.getMessage() : ""));
    }
}
