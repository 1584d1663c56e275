/*
 * Reloads every section of the profile page. Common info loads with userCryptId when woStatus is
 * 2, or as the user's own info plus news when it is 1. Family, recent rooms and live info then
 * load for userId in all cases.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RefreshAllRunnable implements Runnable
{
	final NewKongJianTabAty owner;

	RefreshAllRunnable(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.footerStatusView.setVisibility(View.GONE);
		if (owner.woStatus == 2)
		{
			owner.loadUserCommonInfo(owner.userCryptId,
			        owner.selfUserId);
		}
		else if (owner.woStatus == 1)
		{
			owner.loadUserCommonInfo(null,
			        owner.selfUserId);
			owner.loadNews(owner.userId);
		}
		owner.loadFamilyInfo(owner.userId);
		owner.loadRecentRooms(owner.userId);
		owner.loadLiveInfo(owner.userId);
	}

}
