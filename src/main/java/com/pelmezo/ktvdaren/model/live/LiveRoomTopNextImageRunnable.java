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
		// The list is checked again because it may shrink after posting; with one or zero covers
		// there is nothing to step to.
		if (rotateRunnable.roomTopView.imageUrls == null || rotateRunnable.roomTopView.imageUrls.size() <= 1) {
			return;
		}
		// Steps cyclically, so with 3 URLs index 2 wraps to 0. The modulo also pulls an index back
		// into range if the list shrank.
		rotateRunnable.roomTopView.lyricIndex = (rotateRunnable.roomTopView.lyricIndex + 1) % rotateRunnable.roomTopView.imageUrls.size();
		String url = rotateRunnable.roomTopView.imageUrls.get(rotateRunnable.roomTopView.lyricIndex);
		Bitmap bitmap = rotateRunnable.roomTopView.loadBitmap(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			BitmapDrawable bmd = new BitmapDrawable(rotateRunnable.roomTopView.context.getResources(), bitmap);
			if (bmd != null) {
				rotateRunnable.roomTopView.imageSwitcher.setImageDrawable(bmd);
				rotateRunnable.roomTopView.hasBackground = true;
			}
		}
	}

}
