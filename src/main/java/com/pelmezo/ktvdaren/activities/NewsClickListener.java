/*
 * Opens FriendsLatestNewsAty for the activity's userId, passed as the userID extra, through the
 * activity's launchIntent.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

class NewsClickListener implements View.OnClickListener
{
	final NewKongJianTabAty owner;

	NewsClickListener(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(owner.getBaseContext(),
				FriendsLatestNewsAty.class);
		intent.putExtra("userID", owner.userId);
		owner.launchIntent(intent);
	}
}
