/*
 * Decrypts userCryptId into the activity's userId off the main thread. On completion it refreshes
 * the data when the id is non-zero. A zero id shows an error toast and, when woStatus is 2, closes
 * the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.UserService;

class UserIdLoadTask extends AsyncTask<Void, Void, Void>
{
	final NewKongJianTabAty owner;

	UserIdLoadTask(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return resolveUserId(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		onUserIdResolved(result);
	}

	protected Void resolveUserId(Void... params)
	{
		owner.userId = UserService
		        .decryptValue(owner.userCryptId);
		return null;
	}

	protected void onUserIdResolved(Void result)
	{
		if (owner.userId != 0)
		{
			owner.refreshData();
		}
		else
		{
			owner.showToast("获取数据错误");
			if (owner.woStatus == 2)
				owner.finish();
		}
	}
}
