/*
 * A cover download started from a cover-list reply. When finished, it removes itself from
 * coverTasks. If it succeeded, it adds the cover path under coverLock and wakes one thread waiting
 * on that lock.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ImageSet;

class SongAddTask extends MyFavoratePlaySongActivity.CoverDownloadTask {

	final SongListCallback2 owner;
	
	SongAddTask(SongListCallback2 owner, ImageSet song) {
		owner.activity.super(song);
		this.owner = owner;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		handleResult((Boolean)result);
	}
	
	protected void handleResult(Boolean success) {
		owner.activity.coverTasks.remove(this);
		if (success) {
			synchronized (owner.activity.coverLock) {
				owner.activity.addCoverPath(coverFileName);
				owner.activity.coverLock.notify();
			}
		}
	}

}
