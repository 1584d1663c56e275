/*
 * Reloads the feed list when the footer load view reports status 2. Clicks in any other status are
 * ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener
{
	final NewKongJianTabAty owner;

	RetryClickListener2(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.footerLoadView.getStatus() == 2)
		{
			owner.loadFeedList(null, owner.selfUserId);
		}
	}
}
