/*
 * Background task that asks the accompaniment service for the accompaniment of the activity's song
 * id. The reply goes to AccompanyMusicCallback2, and doInBackground itself returns null.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class AccompanyMusicTask extends CompatAsyncTask {
	final PlaySongAty activity;

	AccompanyMusicTask(final PlaySongAty activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		// The query is built as "mid=" plus songId; for example, songId 123 gives mid=123.
		final ServiceRequest request = new ServiceRequest(
				"NewBzMusicService.aspx", "getbzmusicbymusicid", "mid="
						+ this.activity.songId);
		final AccompanyMusicCallback2 callback = new AccompanyMusicCallback2(
				this);
		request.execute(callback);
		return null;
	}
}
