/*
 * Tracks the pager's selected page in the activity's currentItem. It rewrites the "n / total"
 * title only for positions inside AlbumCache.
 */
package com.pelmezo.ktvdaren.activities;

import android.support.v4.view.ViewPager;

import com.pelmezo.ktvdaren.util.AlbumCache;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

	final NewPhotoAlbumActivity activity;

	PhotoPageChangeListener(NewPhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {

		System.out.println("onPageSelected------" + position);
		// currentItem is updated before the bounds check, so it changes even when the title does
		// not.
		activity.currentItem = position;

		if (position < AlbumCache.size()) {
			// Position 2 with photoCount 10 shows " 3 / 10".
			activity.titleView.setText(String.format("%2d / %2d", position + 1, activity.photoCount));
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("onPageScrollStateChanged------" + state);
	}
}
