/*
 * Pages through a fixed list of views, using each view itself as its pager key.
 */
package com.pelmezo.ktvdaren.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	private List<View> pages;
	
	public ViewListPagerAdapter(List<View> pages) {
		super();
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Since the key is the page view itself, identity is enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(pages.get(position));
		// Uses the View-container overloads and assumes the container is a ViewPager; the same
		// view is added and then returned as the key.
		return pages.get(position);
	}

	/**
	 * Removes the key, which is the page view itself.
	 */
	@Override
	public void destroyItem(View view, int position, Object obj) {
		((ViewPager) view).removeView((View) obj);
	}

}
