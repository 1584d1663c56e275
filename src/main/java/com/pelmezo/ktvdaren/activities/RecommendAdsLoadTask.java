/*
 * Loads the recommend tab's banner ads from the offline cache off the UI thread and installs them
 * on it. doInBackground parses the first cached record of recommend_ads.xml into ads. Unless
 * eventState is 1, onPostExecute hands the ads to the banner adapter, resets the page indicator to
 * the first page and starts auto play when the window is focused and selected. It sets
 * ktvshopState to 1 when every banner piece is present and 0 otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdaren.model.BannerViewPager;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.AdListHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.PlayItem;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RecommendAdsLoadTask extends CompatAsyncTask {
	final RecommendTabActivity activity;
	List<PlayItem> ads = null;
	
	RecommendAdsLoadTask(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<byte[]> contents = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "recommend_ads.xml");
		Boolean success;
		if(contents != null && contents.size() > 0){
			try{
				AdListHandler handler = new XmlParser<AdListHandler>().parse(new AdListHandler(), contents.get(0));
				ads = handler.getAds();
				// With eventState 1 the ads are still parsed, but ktvshopState becomes 2 and null
				// is returned. onPostExecute then leaves the banner untouched.
				if(activity.eventState == 1){
					activity.ktvshopState = 2;
					success = null;
				}else{
					success = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				activity.ktvshopState = 0;
				success = false;
			}
		}else{
			success = false;
		}
		// onPostExecute does not read this result. It decides from ads and eventState.
		return success;
	}
	@Override
	protected void onPostExecute(Object result){
		if(activity.eventState != 1){
			// A missing adapter, pager or indicator is treated like having no ads, and
			// ktvshopState becomes 0.
			if(ads != null && activity.bannerAdapter != null && activity.bannerPager != null && activity.pageIndicator != null){
				activity.bannerAdapter.setAds(ads);
				activity.bannerPager.getAdapter().notifyDataSetChanged();
				activity.pageIndicator.setPageCount(activity.bannerAdapter.getDisplayCount());
				activity.pageIndicator.setCurPosition(0);
				if(activity.windowFocused && RecommendTabActivity.windowSelected)
					((BannerViewPager)activity.bannerPager).scheduleAutoPlay();
				activity.ktvshopState = 1;
			}else{
				activity.ktvshopState = 0;
			}
			activity.listAdapter.notifyDataSetChanged();
		}
	}
}
