/*
 * A cover download that, when finished, removes itself from coverTasks. It adds its cover path
 * under coverLock and wakes one waiting thread only if it succeeded and the activity still shows
 * the song id captured at construction. Otherwise the cover is discarded.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ImageSet;

class SongLoadTask extends MyFavoratePlaySongActivity.CoverDownloadTask {

	final MyFavoratePlaySongActivity activity;
	int requestId;
	
	SongLoadTask(MyFavoratePlaySongActivity activity, ImageSet song) {
		activity.super(song);
		this.activity = activity;
		requestId = activity.songId;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		handleResult((Boolean)result);
	}
	
	protected void handleResult(Boolean success) {
		activity.coverTasks.remove(this);
		if (success && requestId == activity.songId) {
			synchronized (activity.coverLock) {
				activity.addCoverPath(coverFileName);
				activity.coverLock.notify();
			}
		}
	}

}
