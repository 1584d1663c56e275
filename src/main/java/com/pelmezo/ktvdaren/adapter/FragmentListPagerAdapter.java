package com.pelmezo.ktvdaren.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; a(int) returns the page at a position and b() the
 * page count.
 */
public class FragmentListPagerAdapter extends android.support.v4.app.u {
	private List<Fragment> fragments;
	public FragmentListPagerAdapter(android.support.v4.app.o fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment a(int position) {
		// The list is not copied, and a position outside it throws.
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}
}
