/*
 * Pages a list of ready-made GridViews in a ViewPager, and each page's view also serves as its key
 * object. notifyDataSetChanged passes the refresh on to every page's PresentGridAdapter, while
 * refreshPage refreshes just one page.
 */
package com.pelmezo.ktvdaren.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class PresentPagerAdapter extends PagerAdapter{

	private List<GridView> pages;
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.d("PresentViewPagerAdapter", "Present notifyDataSetChanged");
		
		int pageCount = pages.size();
		
		for (int i = 0; i < pageCount; i++) {
			// Each page's adapter must be a PresentGridAdapter, or the cast throws
			// ClassCastException.
			PresentGridAdapter recyAdapter = (PresentGridAdapter) pages.get(i).getAdapter();
			recyAdapter.notifyDataSetChanged();
		}
	}
	//刷新页面
	public void refreshPage(int page) {
		// An empty page list is skipped; a page index outside the list still throws.
		if (pages.size() != 0) {
			PresentGridAdapter recyAdapter = (PresentGridAdapter) pages.get(page).getAdapter();
			recyAdapter.notifyDataSetChanged();
		}
		
	}
	
	//构造方法
	public PresentPagerAdapter(List<GridView> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return (pages == null) ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}


}
