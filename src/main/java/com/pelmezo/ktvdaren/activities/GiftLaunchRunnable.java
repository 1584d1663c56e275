/*
 * Opens GiftActivity for the current song once its info has loaded. It passes the song owner's
 * user id, the song id and the music gift type code in a bundle. Without songInfo, it does
 * nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.message.GiftMessage;

class GiftLaunchRunnable implements Runnable
{
	final MyFavoratePlaySongActivity.GiftClickRunnable activity;

	GiftLaunchRunnable(final MyFavoratePlaySongActivity.GiftClickRunnable activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.host.songInfo != null)
		{
			final Intent intent = new Intent(activity.host, GiftActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putInt("userid", activity.host.songOwnerId);
			bundle.putInt("musicid", activity.host.songId);
			bundle.putInt("type", GiftMessage.GiftType.FOR_MUSIC.getCode());
			intent.putExtras(bundle);
			activity.host.startActivity(intent);
		}
	}
}
