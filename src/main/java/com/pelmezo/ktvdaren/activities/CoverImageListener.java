package com.pelmezo.ktvdaren.activities;

import com.android.volley.toolbox.p;
import com.android.volley.w;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * Receives one cover image; on success it hands the URL to the activity and wakes the thread
 * waiting on the cover lock.
 */
class CoverImageListener implements p.d {
	final PlaylistLoadCallback owner;

	CoverImageListener(final PlaylistLoadCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void a(final w error) {
	  
	}

	@Override
	public void a(final p.c_2 response, final boolean isImmediate) {
		// A null hash is treated as no image yet, so the request stays pending.
		if (response.b() != null) {
			Logger2.debug("SongBoxMusicPlayer", "url:" + response.c()
					+ ", hash:" + response.b());

			this.owner.activity.pendingTasks.remove(response);
			 
			// notify is called while holding the lock, as Java requires, after the URL is added so
			// the waiter sees it.
			synchronized (this.owner.activity.coverLock) {
				final String url = response.c();
				this.owner.activity.addCoverUrl(url);
				this.owner.activity.coverLock.notify();
			}
		}
	}
}
