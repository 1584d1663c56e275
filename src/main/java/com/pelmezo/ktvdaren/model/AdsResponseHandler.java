/*
 * Callbacks for the location-ads request. onParse turns the XML body into ad entities and saves
 * the raw body to the offline data folder, and onResponse then shows or hides the ad view based on
 * those entities. A null body or a timeout resets the ad view, and a parse failure posts
 * HideAdsRunnable to hide the switcher and the delete button.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.model.LocationAdsEntity;
import com.pelmezo.ktvdarenlib.model.LocationAdsRootEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

import java.util.ArrayList;

class AdsResponseHandler extends AbstractTask {
	ArrayList<LocationAdsEntity> ads;
	final ADView adView;
	
	AdsResponseHandler(ADView adView) {
		this.adView = adView;
	}
	
	@Override
	public void onResponse(byte[] result) {
		// A failed request brings no body.
		if (result == null) {
			onTimeout();
			return;
		}
		try {
			// Only onParse sets ads, so a failed or empty parse ends here and the ad widgets are
			// hidden.
			if (ads == null || (ads != null && ads.size() == 0)) {
				adView.imageSwitcher.setVisibility(View.GONE);
				adView.btnDelete.setVisibility(View.GONE);
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (adView.ads == null) {
			adView.ads = new ArrayList<LocationAdsEntity>();
		} else {
			adView.ads.clear();
		}
		adView.ads = ads;

		if (adView.ads != null && adView.ads.size() != 0) {
			
			for (int i = 0; i < adView.ads.size(); i++) {
				LocationAdsEntity t = adView.ads.get(i);
				adView.loadImage(t, i == 0);
			}
			adView.imageSwitcher.setVisibility(View.VISIBLE);
			adView.btnDelete.setVisibility(View.VISIBLE);
		} else {
			adView.reset();	
		}
	}

	@Override
	public void onTimeout() {
		adView.reset();
	}

	@Override
	public void onParse(byte[] response) {
		try {
			XmlListParser<LocationAdsEntity, LocationAdsRootEntity> parser = 
					new XmlListParser<LocationAdsEntity, LocationAdsRootEntity>(LocationAdsRootEntity.class, response);
			this.ads = (ArrayList<LocationAdsEntity>) parser.getEntities();
			if(ads!=null&&ads.size()>0){
				// The body is written to location_ads.xml only when it yields at least one entity,
				// so an empty list is never saved.
				CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "location_ads.xml", response, 0);
			}
		} catch(Exception e) {
			adView.handler.post(new HideAdsRunnable(this));
			e.printStackTrace();
		}

	}
	
}
