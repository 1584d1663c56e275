/*
 * A background task that builds the newsearchusercommoninfo request to UserService.aspx with the
 * target and current user ids and executes it with a UserInfoCallback. That callback sets songInfo
 * and runs callback on success. doInBackground always returns null, so results arrive only through
 * the callback.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class UserInfoLoadTask2 extends CompatAsyncTask  {
	
	final MyFavoratePlaySongActivity activity;
	final int userId, currentUserId;
	final Runnable callback;
	
	UserInfoLoadTask2(MyFavoratePlaySongActivity activity, final int userId, final int currentUserId, final Runnable callback){
		this.activity = activity;
		this.userId = userId;
		this.currentUserId = currentUserId;
		this.callback = callback;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String fields = "UserID=" + userId + "&CurUserID=" + currentUserId;
		ServiceRequest request = new ServiceRequest("UserService.aspx", "newsearchusercommoninfo",
				 fields);
		UserInfoCallback callback = new UserInfoCallback(this);
		request.execute(callback);
		return null;
	}
}
