/*
 * Supplies a playback position to the recording code. It returns AppCleanup's position when
 * AppCleanup's current song id equals the host's songId, and 0 otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.recording.PlayPositionSource;
import com.pelmezo.ktvdaren.util.AppCleanup;

class RecordingPositionProvider implements PlayPositionSource
{
	final MyFavoratePlaySongActivity.LyricDownloadTask activity;

	RecordingPositionProvider(MyFavoratePlaySongActivity.LyricDownloadTask activity)
	{
		this.activity = activity;
	}

	@Override
	public int getCurPosition()
	{
		return (AppCleanup.getCurrentSongId() == activity.host.songId) ? AppCleanup.getPosition() : 0;
	}
}
