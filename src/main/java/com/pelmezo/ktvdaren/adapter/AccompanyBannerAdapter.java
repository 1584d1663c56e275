/*
 * Supplies banner pages for a pager from a list of Track entities, with one
 * AccompanyClassBannerView per page. instantiateItem binds a view to a track, adds it to the
 * container and keeps it in recycledViews. destroyItem finds that view by its bound track, removes
 * it from the container and moves it into attachedViews. On a later instantiateItem, a view from
 * attachedViews whose track equals the requested one is taken before a new view is inflated. Views
 * are matched to pager keys with Track.equals, and the track itself is the key handed back to the
 * pager.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyClassBannerView;
import com.pelmezo.ktvdarenlib.model.Track;

import java.util.LinkedList;
import java.util.List;

public class AccompanyBannerAdapter extends BannerPagerAdapter {
	
	/**
	 * Pages in order; null counts as zero pages. The list is held as given.
	 */
	private List<Track> entities;
	private Context context;
	private boolean looping;
	/**
	 * Views taken out of the container and kept so a later instantiateItem for an equal track can
	 * reuse them.
	 */
	private List<AccompanyClassBannerView> attachedViews;
	/**
	 * Views currently added to the container; destroyItem searches only here.
	 */
	private List<AccompanyClassBannerView> recycledViews;
	
	public AccompanyBannerAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	/**
	 * A view matches a key only when it is an AccompanyClassBannerView whose bound track equals
	 * the key; a view with no track never matches.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		if (view == null || !(view instanceof AccompanyClassBannerView)) {
			return false;
		}
		
		AccompanyClassBannerView adView = (AccompanyClassBannerView) view;
		Track entity = adView.getEntity();
		return entity == null ? false : entity.equals(obj);
	}

	/**
	 * Removes and returns the first pooled view matching obj, or null. Taking it out of the pool
	 * keeps one view from being handed to two pages.
	 */
	private AccompanyClassBannerView takeAttachedView(Object obj) {
		if (attachedViews == null || attachedViews.size() == 0) {
			return null;
		}
		
		int count = attachedViews.size();
		for (int i = 0; i < count; i++) {
			AccompanyClassBannerView view = attachedViews.get(i);
			if (view != null && isViewFromObject(view, obj)) {
				return attachedViews.remove(i);
			}
		}
		
		return null;
	}
	
	private void addAttachedView(AccompanyClassBannerView view) {
		if (attachedViews == null) {
			attachedViews = new LinkedList<AccompanyClassBannerView>();
		}
		
		attachedViews.add(view);
	}
	
	private void addRecycledView(AccompanyClassBannerView view) {
		if (recycledViews == null) {
			recycledViews = new LinkedList<AccompanyClassBannerView>();
		}
		
		recycledViews.add(view);
	}

	private void removeRecycledView(AccompanyClassBannerView view) {
		if (recycledViews != null) {
			recycledViews.remove(view);
			if (view != null) {
				// Drops the view's image as it leaves the container; if the view is reused,
				// instantiateItem binds its item again.
				view.clearImage();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = null;
		
		// Out-of-range positions and null tracks give a null key and add no view.
		if (position >= 0 && getCount() != 0 && position < getCount()) {
			Track entity = entities.get(position);
			if (entity == null) {
				obj = null;
			} else {
				AccompanyClassBannerView view = takeAttachedView(entity);
				if (view == null) {
					// A new view is inflated without a parent and sized from itemWidth/itemHeight;
					// a reused view keeps the size it got when it was created.
					view = (AccompanyClassBannerView) LayoutInflater.from(context).inflate(
								R.layout.accompany_class_bannerview, null);
					view.setSize(itemWidth, itemHeight);
				}
				view.setItem(entity);
				container.addView(view);
				addRecycledView(view);
				// The track itself is returned as the key, so destroyItem and isViewFromObject
				// find the view by it.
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
		// Only a view found in recycledViews is removed, so an unknown key leaves the container
		// unchanged.
		View view = findRecycledView(obj);
		if (view != null) {
			container.removeView(view);
			removeRecycledView((AccompanyClassBannerView) view);
			addAttachedView((AccompanyClassBannerView) view);
		}
	}

	public void setEntities(List<Track> entities) {
		this.entities = entities;
	}

	@Override
	public int getDisplayCount() {
		// Halves the page count while looping is set; otherwise it equals getCount().
		return looping ? getCount() / 2 : getCount();
	}
}
