/*
 * When run, hides the ad view's image switcher and delete button; AdsResponseHandler posts it
 * after an ads parse fails.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class HideAdsRunnable implements Runnable {

	final AdsResponseHandler handler;
	
	HideAdsRunnable(AdsResponseHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.adView.imageSwitcher.setVisibility(View.GONE);
		handler.adView.btnDelete.setVisibility(View.GONE);
	}

}
