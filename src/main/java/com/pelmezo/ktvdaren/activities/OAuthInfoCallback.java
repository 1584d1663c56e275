/*
 * Stores the OAuth entries returned for a user onto the current account and saves it.
 * handleSuccess ignores the reply when the signed-in uid no longer matches userId or there is no
 * current user. handleError only logs.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.List;

class OAuthInfoCallback extends ApiRequest2<REntity<List<OAuthInfoEntity>>>
{
	final MainActivity activity;
	final int userId;

	OAuthInfoCallback(MainActivity mainActivity,
			RequestSpec spec, int uid)
	{
		super(spec);
		activity = mainActivity;
		userId = uid;
	}

	@Override
	public void handleError(com.android.volley.VolleyError error, boolean isSessionError) {
		Logger2.log(getClass().getSimpleName(), error.toString());
	}

	@Override
	public void handleSuccess(REntity<List<OAuthInfoEntity>> response) {
		UserInfoEntity user = null;
		if (AccountManager.getInstance().getCurrentUid(activity) != userId)
			return;
		user = AccountManager.getInstance().getCurrentUser(
				activity);
		if (user == null)
			return;

		// A missing or empty list clears the user's OAuth data. A non-empty one replaces it and
		// clears both stored passwords and the initial-password flag before the save.
		if ((response.getData() == null)
				|| (response.getData().size() == 0)) {
			user.setOauth(null);
		} else {
			user
					.setOauth(response.getData());
			user.setPwd(null);
			user.setNomd5pwd(null);
			user.setIsInitialPwd(false);
		}
		AccountManager.getInstance().saveCurrentUser(activity);
	}
}
