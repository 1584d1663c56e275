/*
 * Runnable that moves the pending cover bitmap into the activity's image switcher. It holds
 * coverLock, so reading and clearing the shared bitmap field cannot interleave with other code
 * that synchronizes on the same lock.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.drawable.BitmapDrawable;

class CoverDrawableUpdater implements Runnable {
	final PlaySongAty activity;

	CoverDrawableUpdater(final PlaySongAty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		synchronized (this.activity.coverLock) {
			// A null bitmap means nothing is pending, so the run ends without touching the view.
			if (this.activity.currentCoverBitmap != null) {
				if (!this.activity.isFinishing()) {
					if (null != this.activity.imageSwitcher) {
						this.activity.imageSwitcher
								.setImageDrawable(new BitmapDrawable(this.activity.getResources(),
										this.activity.currentCoverBitmap));
						// The field is cleared only after the bitmap is shown, so it stays pending
						// while the activity is finishing or the switcher is null.
						this.activity.currentCoverBitmap = null;
					}
				}
			} else {
				return;
			}
		}
	}
}
