/*
 * A local-data listener for the friends search. When a result is posted, it switches the activity
 * to mode 1 and, if the result is non-null, replaces the search adapter's rows with it. A loaded
 * result is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.util.ArrayList;

class FriendsSearchResultCallback2 implements LocalDataLoader.LoadListener<ChatUser>
{
	final MyFriendsSearchActivity.SearchResultAdapter owner;

	FriendsSearchResultCallback2(final MyFriendsSearchActivity.SearchResultAdapter owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResultPosted(ArrayList<ChatUser> result, Object... extras)
	{
		Log.d(owner.host.logTag, "获取检索数据成功");
		owner.host.switchMode(1);
		if (result != null)
		{
			owner.host.searchAdapter.clearResults();
			owner.host.searchAdapter.appendResults(result);
		}
	}

	@Override
	public void onResultLoaded(ArrayList<ChatUser> result, Object... extras)
	{
	}
}
