package com.pelmezo.ktvdaren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; getItem(int) returns the page at a position and
 * getCount() the page count.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	public FragmentListPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is not copied, and a position outside it throws.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
