/*
 * A playback cursor over an ItemList that returns the same entry on every call. getCurrentItem
 * reads getPageNo but never calls setPageNo, so the position never moves.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Plays one item over and over: the position never moves.
 */
public class CurrentItem extends ItemList {

	public CurrentItem(List<MediaItem> items, int index) {
		super(items, index);
	}

	/**
	 * The item at the current position, or null when the list is null or the position is outside it.
	 */
	@Override
	public MediaItem getCurrentItem() {
		List<MediaItem> items = getItems();
		int pageNo = getPageNo();
		// Example: with three items and pageNo 3, this check returns null instead of letting
		// items.get throw.
		if (items == null || pageNo < 0 || pageNo >= items.size()) {
			return null;
		}
		return items.get(pageNo);
	}
}
