/*
 * Volley image callback for one ad: when the request answers, it adds the ad entity to the ad view
 * and, for cacheable ads, shows the returned bitmap and drops the request container from the
 * view's request list.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdarenlib.model.LocationAdsEntity;

class AdImageLoadListener implements ImageLoader.ImageListener {

	final ADView adView;
	final String url;
	final LocationAdsEntity entity;
	final boolean cacheable;
	String currentUrl;
	
	AdImageLoadListener(ADView adView, String url, LocationAdsEntity entity, boolean cacheable) { 
		this.adView = adView;
		this.url = url;
		this.entity = entity;
		this.cacheable = cacheable;
		this.currentUrl = this.url;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer resp, boolean immediate) {
		if(currentUrl.equals(url)) {
			adView.addEntity(entity);
			// Volley can call back immediately before the bitmap is ready, with a null bitmap, so
			// the image is only shown on a call that carries one.
			if(cacheable && resp.getBitmap() != null) {
				adView.requests.remove(resp);
				adView.imageSwitcher.setImageDrawable(new BitmapDrawable(
						adView.getContext().getResources(), resp.getBitmap()));
			}
		}
	}

}
