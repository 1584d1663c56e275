/*
 * Shows the only url in imgsUrlList as the header background and sets hasBackground. It does
 * nothing when the list no longer has exactly one entry or a background is already shown.
 */
package com.pelmezo.ktvdaren.model.live;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class LiveRoomTopSingleImageRunnable implements Runnable {

	final LiveRoomTopRotateRunnable rotateRunnable;
	
	LiveRoomTopSingleImageRunnable(LiveRoomTopRotateRunnable runnable) {
		rotateRunnable = runnable;
	}
	
	@Override
	public void run() {
		// Both the size and hasBackground are checked again at run time, because this runs after
		// LiveRoomTopRotateRunnable posts it. The hasBackground check keeps a later run from
		// loading the image again.
		if (rotateRunnable.roomTopView.imgsUrlList == null || rotateRunnable.roomTopView.imgsUrlList.size() != 1 || rotateRunnable.roomTopView.hasBackground) {
			return;
		}
		String url = rotateRunnable.roomTopView.imgsUrlList.get(0);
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
