/*
 * Volley image callback that fills an AudienceItemView's head image and then tells the view that
 * loading is done. Failures and null bitmaps fall back to a default head drawable. Cached bitmaps
 * are set directly, while network bitmaps are faded in. onHeadImageLoaded runs after the image is
 * set on every path.
 */
package com.pelmezo.ktvdaren.model.live;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;

class AudienceHeadListener implements ImageLoader.ImageListener {
	/**
	 * Owner whose headImage this listener writes and whose onHeadImageLoaded it calls.
	 */
	final AudienceItemView view;
	
	AudienceHeadListener(AudienceItemView owner) {
		this.view = owner;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request still ends with the default head and the done notice, so the owner
		// never waits on an error.
		this.view.headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
		this.view.onHeadImageLoaded();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// A response with no bitmap is treated like an error and shows the default head.
		if (null == response || null == response.getBitmap()) {
			this.view.headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
		}
		else {
			// Cached bitmaps arrive immediately and are set directly; network results go through
			// ImageLoader2.setDrawableWithFade.
			if (isImmediate) {
				this.view.headImage.setImageBitmap(response.getBitmap());
			}
			else {
				com.android.volley.toolbox.ImageLoader2.setDrawableWithFade(this.view.headImage, new BitmapDrawable(response.getBitmap()));
			}
		}
		// Runs after the fallback as well as after a real bitmap, so the owner hears once per
		// response.
		this.view.onHeadImageLoaded();
	}
}
