/*
 * When run, advances the ad view to its next ad and shows that ad's bitmap in the image switcher,
 * unless loading gives null or a recycled bitmap.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class AdRotateRunnable implements Runnable {

	final ADViewLayoutTask holder;
	
	AdRotateRunnable(ADViewLayoutTask holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		// The index wraps around: with 3 ads, index 2 becomes 0.
		holder.view.currentIndex = (holder.view.currentIndex + 1) % holder.view.adEntities.size();
		String uri = holder.view.getImgUrl(holder.view.currentIndex);
		Bitmap b = holder.view.loadBitmap(uri);
		if(b != null && !b.isRecycled()) {
			BitmapDrawable drawable = new BitmapDrawable(holder.view.context.getResources(), b);
			if(drawable != null) {
				holder.view.imageSwitcher.setImageDrawable(drawable);
			}
		}
	}

}
