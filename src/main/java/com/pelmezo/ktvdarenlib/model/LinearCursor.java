/*
 * A playback cursor that advances one step per getCurrentItem call and stops at the end of the
 * list.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Plays the list once in order and stops after the last item.
 */
public class LinearCursor extends ItemList {

	public LinearCursor(List<MediaItem> items, int index) {
		super(items, index);
	}

	/**
	 * Moves to the next position and returns its item; after the last item it returns null and the
	 * position stays on the last one.
	 */
	@Override
	public MediaItem getCurrentItem() {
		List<MediaItem> items = getItems();
		if (items == null) {
			return null;
		}
		// Example: with 3 items at pageNo 2, next is 3, so null is returned and pageNo stays 2. A
		// pageNo of -1 gives next 0, the first item.
		int next = getPageNo() + 1;
		if (next < 0 || next >= items.size()) {
			return null;
		}
		setPageNo(next);
		return items.get(next);
	}
}
