/*
 * Picks the background drawable a chorus item shows for its loaded cover. A failed load gives the
 * shared default CD drawable. A request whose getIspublic() is 0 gives a shadow composite of the
 * hechang_publiccancle bitmap and the cover, and any other case gives the plain cover.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

class ZuopinHechangImageProvider implements com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget.DrawableConverter{
	
	final ZuopinHechangNewItemView itemView;
	private Bitmap publicBitmap;
	private Drawable lockDrawable;
	
	ZuopinHechangImageProvider(ZuopinHechangNewItemView itemview)
	{
		this.itemView = itemview;
		
		publicBitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.hechang_publiccancle);
		// The shadow offset is 3 divided by dpScale and truncated, for example 1 at a dpScale of 2
		// and 2 at a dpScale of 1.5.
		lockDrawable = new BitmapDrawable(BitmapUtils.createShadow(publicBitmap,
				CoverImageCache.getInstance(itemView.getContext()).defaultCdBitmap, (int)(3.0f / itemView.dpScale)));
		
		
	}
	
	@Override
	public Drawable transform(Bitmap b, boolean failed) {
		if(failed) {
			return CoverImageCache.getInstance(itemView.getContext()).defaultCdDrawable;
		} else if(itemView.chorusRequestEntity != null && itemView.chorusRequestEntity.getIspublic() == 0) {
			return failed ? lockDrawable : new BitmapDrawable(itemView.getResources(), 
					BitmapUtils.createScaledShadow(publicBitmap, b, 3, itemView.dpScale));
		} else {
			return failed ? CoverImageCache.getInstance(itemView.getContext()).defaultCdDrawable :  new BitmapDrawable(b);
		}
		
		
	}

}
