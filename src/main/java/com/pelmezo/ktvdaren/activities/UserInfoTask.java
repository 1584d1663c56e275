/*
 * Background task that requests common info for a user from the user service, sending both the
 * viewed user id and the current user id. The reply goes to UserInfoCallback2, which runs onLoaded
 * on success; doInBackground returns null.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

/**
 * 获取用户信息
 */
class UserInfoTask extends CompatAsyncTask {
	final int userId, curUserId;
	final PlaySongAty activity;
	final Runnable onLoaded;

	UserInfoTask(final PlaySongAty activity, final int uid, final int cuid,
			final Runnable onLoaded) {
		this.activity = activity;
		this.userId = uid;
		this.curUserId = cuid;
		this.onLoaded = onLoaded;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		// For example, userId 12 and curUserId 34 produce UserID=12&CurUserID=34.
		final String rq = "UserID=" + this.userId + "&CurUserID="
				+ this.curUserId;
		final ServiceRequest sr = new ServiceRequest("UserService.aspx",
				"newsearchusercommoninfo", rq);

		final UserInfoCallback2 cb = new UserInfoCallback2(this);
		sr.execute(cb);

		return null;
	}
}
