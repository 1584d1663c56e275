/*
 * When the ad view holds exactly one ad entity, reloads that entity's bitmap into the image
 * switcher; with no entities, several entities, or a null or recycled bitmap, it does nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class AdSingleImageUpdater implements Runnable {

	final ADViewLayoutTask holder;
	
	AdSingleImageUpdater(ADViewLayoutTask holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		if(holder.view.adEntities != null && holder.view.adEntities.size() == 1) {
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

}
