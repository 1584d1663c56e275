/*
 * Performs the same news launch as NewsClickListener, but only when tabIndex is 1; clicks while
 * any other tab is active are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

class OpenNewsClickListener implements View.OnClickListener
{
	final NewKongJianTabAty owner;

	OpenNewsClickListener(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.tabIndex == 1)
		{
			Intent intent = new Intent(owner
			        .getBaseContext(),
			        FriendsLatestNewsAty.class);
			intent.putExtra("userID", owner.userId);
			owner.launchIntent(intent);
		}
	}
}
