/*
 * When run, puts the bitmap for ad image index 0 into the ad view's image switcher, and leaves the
 * current image alone if loadBitmap returns null or a recycled bitmap.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class AdImageApplier implements Runnable {

	final ADViewLayoutTask holder;
	
	AdImageApplier(ADViewLayoutTask holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		String uri = holder.view.getImgUrl(0);
		Bitmap b = holder.view.loadBitmap(uri);
		if(b != null && !b.isRecycled()) {
			BitmapDrawable drawable = new BitmapDrawable(holder.view.context.getResources(), b);
			if(drawable != null) {
				holder.view.imageSwitcher.setImageDrawable(drawable);
			}
		}
	}

}
