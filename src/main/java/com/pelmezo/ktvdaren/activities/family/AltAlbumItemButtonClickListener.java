/*
 * Sends each tap on an expanded album row's buttons to the activity's onItemAction, through the
 * factory that owns the listener.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

/**
 * Shared by the buttons of an expanded album row: the view id names the action and the tag holds
 * the row position that AltAlbumItemExpandView set.
 */
class AltAlbumItemButtonClickListener implements View.OnClickListener
{

	final AltAlbumItemExpandFactory factory;

	AltAlbumItemButtonClickListener(AltAlbumItemExpandFactory factory)
	{
		this.factory = factory;
	}

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		// A view without an Integer tag, a null tag included, is ignored, so only buttons that
		// carry a row position reach the activity.
		if (tag instanceof Integer)
		{
			factory.activity.onItemAction(v.getId(), (Integer) tag);
		}
	}
}
