/*
 * Base for banner pagers, holding the size given to new page views and a display count that
 * subclasses may shrink.
 */
package com.pelmezo.ktvdaren.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class BannerPagerAdapter extends PagerAdapter {

	protected int itemWidth;
	protected int itemHeight;
	
	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	public int getDisplayCount() {
		return getCount();
	}

}
