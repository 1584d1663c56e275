/*
 * Shows the next album cover in the activity's image switcher. It holds coverLock so that the
 * pending bitmap and the default-shown flag change together with the recycling of older bitmaps. A
 * pending bitmap is shown and then cleared. With none pending, the bundled default image is
 * decoded once, and the flag stops it being decoded again until a real cover replaces it.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.pelmezo.ktvdaren.R;

class AlbumImageUpdater implements Runnable {

	final MyFavoratePlaySongActivity activity;
	
	AlbumImageUpdater(MyFavoratePlaySongActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		synchronized (activity.coverLock) {
    		activity.recycleOtherBitmaps();
    		if (activity.pendingBitmap == null && !activity.defaultBitmapShown) {
    			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.playsong_new_default);
    			activity.imageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), bm));
    			activity.defaultBitmapShown = true;
    			MyFavoratePlaySongActivity.decodedBitmapCount ++;
    			Log.d("FavoratePlaySongAty", "decodedBitmap0: "+MyFavoratePlaySongActivity.decodedBitmapCount);
    		} else if (activity.pendingBitmap != null) {
	    		activity.imageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), activity.pendingBitmap));
	    		activity.defaultBitmapShown = false;
	    		activity.pendingBitmap = null;
    		}
    	}
	}

}
