/*
 * Supplies ad banner pages for a pager from a list of PlayItem entries, with one AdBannerView per
 * page. A page view sits in recycledViews while it is in the container and moves to attachedViews
 * once removed. A removed view is reused only for the same PlayItem instance. Keys are matched by
 * identity, so setAds turns a two-item list into four distinct objects, letting the pager show
 * copies of both ads with separate views.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AdBannerView;
import com.pelmezo.ktvdarenlib.model.PlayItem;

import java.util.LinkedList;
import java.util.List;

public class AdBannerAdapter extends BannerPagerAdapter {

	protected final static String TAG = AdBannerAdapter.class.getSimpleName();
	
	/**
	 * Set by setAds, which may extend the caller's list in place.
	 */
	private List<PlayItem> ads;

	private Context context;

	/**
	 * True only after setAds received exactly two items; getDisplayCount then halves the page
	 * count.
	 */
	private boolean looping;
	private List<AdBannerView> attachedViews;
	private List<AdBannerView> recycledViews;

	public AdBannerAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return ads == null ? 0 : ads.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		if (view == null || !(view instanceof AdBannerView)) {
			return false;
		}
		
		AdBannerView adView = (AdBannerView) view;
		// Matches by identity, not equals: each page key must be the very object bound to the
		// view.
		return adView.getEntity() == obj;
	}

	/**
	 * Removes and returns the first removed view bound to this exact object, or null. Taking it
	 * out of the pool keeps one view from serving two pages.
	 */
	private AdBannerView takeAttachedView(Object obj) {
		if (attachedViews == null || attachedViews.size() == 0) {
			return null;
		}
		
		int count = attachedViews.size();
		for (int i = 0; i < count; i++) {
			AdBannerView view = attachedViews.get(i);
			if (view != null && isViewFromObject(view, obj)) {
				return attachedViews.remove(i);
			}
		}
		
		return null;
	}
	
	private void addAttachedView(AdBannerView view) {
		if (attachedViews == null) {
			attachedViews = new LinkedList<AdBannerView>();
		}
		
		attachedViews.add(view);
	}
	
	private void addRecycledView(AdBannerView view) {
		if (recycledViews == null) {
			recycledViews = new LinkedList<AdBannerView>();
		}
		
		recycledViews.add(view);
	}

	private void removeRecycledView(AdBannerView view) {
		if (recycledViews != null) {
			recycledViews.remove(view);
			if (view != null) {
				// Drops the view's image as it leaves the container; if the view is reused, its
				// item is set again.
				view.clearImage();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = null;
		
		// Out-of-range positions and null entries return a null key and add no view.
		if (position >= 0 && getCount() != 0 && position < getCount()) {
			PlayItem entity = ads.get(position);
			if (entity == null) {
				obj = null;
			} else {
				AdBannerView view = takeAttachedView(entity);
				if (view == null) {
					view = (AdBannerView) LayoutInflater.from(context).inflate(R.layout.ad_banner_view, null);
					// Only new views get itemWidth/itemHeight; reused views keep their earlier
					// size.
					view.setSize(itemWidth, itemHeight);
				}
				view.setItem(entity);
				container.addView(view);
				addRecycledView(view);
				obj = entity;
			}
		}

		return obj;
	}

	private View findRecycledView(Object obj) {
		View view = null;
		int count = recycledViews == null ? 0 : recycledViews.size();
		for (int i = 0; i < count; i++) {
			view = recycledViews.get(i);
			if (view != null && isViewFromObject(view, obj)) {
				return view;
			}
		}
		
		return null;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Searches only views in the container, so a key with no view there is ignored.
		View view = findRecycledView(obj);
		if (view != null) {
			container.removeView(view);
			removeRecycledView((AdBannerView) view);
			// The removed view goes into attachedViews so the same ad object can reuse it later.
			addAttachedView((AdBannerView) view);
		}
	}

	public void setAds(List<PlayItem> ads) {
		addLoopItems(ads);
		this.ads = ads;
	}

	// A list of exactly two ads is doubled so that the pager can loop
	private void addLoopItems(List<PlayItem> items) {
		// Example: [A, B] becomes [A, B, A', B'], so getCount() is 4 and getDisplayCount() is 2.
		// Any other size leaves the list unchanged and clears looping.
		if (items == null || items.size() != 2) {
			looping = false;
			return;
		}
		
		PlayItem entity = items.get(0);
		if (entity != null) {
			// A duplicate is added rather than the same object, because keys are matched by
			// identity and two pages holding one object could not be told apart.
			items.add(entity.duplicate());
		}
		
		entity = items.get(1);
		if (entity != null) {
			items.add(entity.duplicate());
		}
		
		looping = true;
	}
	
	@Override
	public int getDisplayCount() {
		// With looping on, the number of distinct ads shown is half the page count.
		return looping ? getCount() / 2 : getCount();
	}
}
