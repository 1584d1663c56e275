/*
 * Picks the drawable a search-song item shows for its loaded cover. A failed load gives the shared
 * default CD drawable, a blurred entity gives a shadow composite with the cached hechang bitmap,
 * and any other case gives the plain bitmap.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdarenlib.util.BitmapUtils;

class SearchSongImageProvider implements com.pelmezo.ktvdarenlib.network.ImageViewTarget.DrawableConverter {
	
	final SearchSongItemView itemView;

	SearchSongImageProvider(SearchSongItemView itemview)
	{
		this.itemView = itemview;
	}
	
	@Override
	public Drawable transform(Bitmap b, boolean failed) {
		// This is checked first, so a failed load never passes its bitmap on.
		if(failed) {
			return CoverImageCache.getInstance(itemView.getContext()).defaultCdDrawable;
		} else if(itemView.searchSongEntity != null && itemView.searchSongEntity.isBlurred()) {
			Bitmap shadow = BitmapUtils.createScaledShadow(
					CoverImageCache.getInstance(itemView.getContext()).hechangBitmap, b, 3, itemView.strokeWidth);
			return new BitmapDrawable(itemView.getResources(), shadow);
		} else {
			return new BitmapDrawable(b);
		}
	}

}
