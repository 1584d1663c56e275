package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.List;

/**
 * Stores the user's OAuth bindings on the cached current account.
 */
class OAuthInfoCallback extends ApiRequest2<REntity<List<OAuthInfoEntity>>>
{
	final MainActivity activity;
	final int userId;

	OAuthInfoCallback(MainActivity paramMainActivity,
			RequestSpec paramRequestSpec, int paramInt)
	{
		super(paramRequestSpec);
		activity = paramMainActivity;
		userId = paramInt;
	}

	@Override
	public void handleError(com.android.volley.VolleyError paramw, boolean paramBoolean) {
		Logger2.log(getClass().getSimpleName(), paramw.toString());
	}

	@Override
	public void handleSuccess(REntity<List<OAuthInfoEntity>> paramREntity) {
		UserInfoEntity localUserInfoEntity = null;
		// Drops the reply if the account changed since the request was made.
		if (AccountManager.getInstance().getCurrentUid(activity) != userId)
			return;
		localUserInfoEntity = AccountManager.getInstance().getCurrentUser(
				activity);
		if (localUserInfoEntity == null)
			return;

		// An empty or missing list clears the bindings.
		if ((paramREntity.getData() == null)
				|| (paramREntity.getData().size() == 0)) {
			localUserInfoEntity.setOauth(null);
		} else {
			localUserInfoEntity
					.setOauth(paramREntity.getData());
			// With bindings present, stored password fields are cleared and the account is marked
			// as not using its initial password.
			localUserInfoEntity.setPwd(null);
			localUserInfoEntity.setNomd5pwd(null);
			localUserInfoEntity.setIsInitialPwd(false);
		}
		// Saved in both branches so the cleared or updated bindings persist.
		AccountManager.getInstance().saveCurrentUser(activity);
	}
}
