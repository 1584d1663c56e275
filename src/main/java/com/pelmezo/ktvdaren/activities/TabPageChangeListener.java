/*
 * Keeps the banner page indicator in step with the pager. On each selection it takes
 * bannerPager.getCurPos(), not the page argument, and passes it to the indicator. Scroll callbacks
 * do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.support.v4.view.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	final DiangeTabActivityStyle2 activity;

	TabPageChangeListener(DiangeTabActivityStyle2 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int page) {
		int curPos = activity.bannerPager.getCurPos();
		activity.pageIndicator.setCurPosition(curPos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
