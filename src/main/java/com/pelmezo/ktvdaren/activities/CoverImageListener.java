/*
 * Image loader listener for cover images. When a bitmap arrives, it removes the request from the
 * activity's pending list, records the URL through addCoverUrl and wakes one thread waiting on
 * coverLock. Errors and responses without a bitmap change nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.util.Logger2;

class CoverImageListener implements ImageLoader.ImageListener {
	final PlaylistLoadCallback owner;

	CoverImageListener(final PlaylistLoadCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onErrorResponse(final VolleyError error) {
	  
	}

	@Override
	public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
		if (response.getBitmap() != null) {
			Logger2.debug("SongBoxMusicPlayer", "url:" + response.getRequestUrl()
					+ ", hash:" + response.getBitmap());

			this.owner.activity.pendingTasks.remove(response);
			 
			// notify must run while holding coverLock's monitor, or Java throws
			// IllegalMonitorStateException; it wakes a single waiting thread.
			synchronized (this.owner.activity.coverLock) {
				final String url = response.getRequestUrl();
				this.owner.activity.addCoverUrl(url);
				this.owner.activity.coverLock.notify();
			}
		}
	}
}
