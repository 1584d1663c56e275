/*
 * Click handler whose only work is calling toggleComposer on the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener
{
	final NewKongJianTabAty owner;

	RefreshClickListener2(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.toggleComposer();
	}
}
