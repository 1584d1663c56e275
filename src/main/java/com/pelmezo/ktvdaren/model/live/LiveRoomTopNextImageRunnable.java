/*
 * Advances the header background to the next url in imgsUrlList, wrapping around, and shows it in
 * mIsImgs when the bitmap loads and is not recycled. Lists with zero or one entry are left alone.
 */
package com.pelmezo.ktvdaren.model.live;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class LiveRoomTopNextImageRunnable implements Runnable {

	final LiveRoomTopRotateRunnable rotateRunnable;
	
	LiveRoomTopNextImageRunnable(LiveRoomTopRotateRunnable runnable) {
		rotateRunnable = runnable;
	}
	
	@Override
	public void run() {
		if (rotateRunnable.roomTopView.imgsUrlList == null || rotateRunnable.roomTopView.imgsUrlList.size() <= 1) {
			return;
		}
		// Example: with 3 urls and index 2, the index becomes (2 + 1) % 3 = 0, which goes back to
		// the first image.
		rotateRunnable.roomTopView.mImgsIndex = (rotateRunnable.roomTopView.mImgsIndex + 1) % rotateRunnable.roomTopView.imgsUrlList.size();
		String url = rotateRunnable.roomTopView.imgsUrlList.get(rotateRunnable.roomTopView.mImgsIndex);
		Bitmap bitmap = rotateRunnable.roomTopView.loadBitmap(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			BitmapDrawable bmd = new BitmapDrawable(rotateRunnable.roomTopView.context.getResources(), bitmap);
			if (bmd != null) {
				rotateRunnable.roomTopView.mIsImgs.setImageDrawable(bmd);
				rotateRunnable.roomTopView.hasBackground = true;
			}
		}
	}

}
