/*
 * Refreshes the current user's OAuth list for AccountLoginTask by setting it on the user object
 * and saving that user. Errors are ignored, so a failed refresh writes nothing.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

class OAuthUpdateCallback extends ApiRequest2<REntity<List<OAuthInfoEntity>>> {

    final AccountLoginTask presenter;

    OAuthUpdateCallback(AccountLoginTask presenter, RequestSpec spec) {
        super(spec);
        this.presenter = presenter;
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        // nothing to do
    }

    @Override
    public void handleSuccess(REntity<List<OAuthInfoEntity>> rentity) {
        int code = rentity.getCode();
        List<OAuthInfoEntity> data = rentity.getData();

        // A code other than 1, a null list or an empty list leaves the stored user unchanged.
        if (code == 1 && data != null && data.size() > 0) {
            UserInfoEntity user =
                    AccountManager.getInstance().getCurrentUser(presenter.context);
            // If presenter.context has no current user, there is nothing to attach the list to, so
            // the response is dropped.
            if (user != null) {
                user.setOauth(data);
                AccountManager.getInstance().saveCurrentUser(presenter.context);
            }
        }
    }
}
