/*
 * Keeps the recommend tab's banner page indicator in step with the banner pager. On each page
 * selection it passes the BannerViewPager's own current position to the indicator, not the raw
 * pager position. Scroll callbacks do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.support.v4.view.ViewPager;

import com.pelmezo.ktvdaren.model.BannerViewPager;

class RecommendPageChangeListener implements ViewPager.OnPageChangeListener {
	final RecommendTabActivity activity;
	RecommendPageChangeListener(RecommendTabActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The cast requires bannerPager to be a BannerViewPager.
		int smallPosition = ((BannerViewPager)activity.bannerPager).getCurPos();
		activity.pageIndicator.setCurPosition(smallPosition);
	}
}
