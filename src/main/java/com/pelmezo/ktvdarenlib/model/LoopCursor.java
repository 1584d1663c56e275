/*
 * A playback cursor that advances one step per getCurrentItem call and wraps from the last item
 * back to the first, so it never runs out on a non-empty list.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Plays the list in order and starts over from the first item after the last.
 */
public class LoopCursor extends ItemList {

	public LoopCursor(List<MediaItem> items, int index) {
		super(items, index);
	}

	/**
	 * Moves to the next position, wrapping to 0 after the end, and returns its item; null for a null
	 * or empty list.
	 */
	@Override
	public MediaItem getCurrentItem() {
		List<MediaItem> items = getItems();
		if (items == null || items.isEmpty()) {
			return null;
		}
		// Example: 3 items at pageNo 2 gives 3 % 3 = 0, the first item. A pageNo of -5 gives -4 %
		// 3 = -1, which the next check clamps to 0.
		int next = (getPageNo() + 1) % items.size();
		if (next < 0) {
			next = 0;
		}
		setPageNo(next);
		return items.get(next);
	}
}
